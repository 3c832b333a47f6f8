// Stand-in for Minecraft's ResultSlot: a crafting table's result slot, the mixin target of the mulch-yield hook.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    @Override
    public void onTake(Player player, ItemStack stack) {
        super.onTake(player, stack);
    }
}
