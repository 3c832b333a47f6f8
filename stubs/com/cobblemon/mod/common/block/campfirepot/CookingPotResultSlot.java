// Stand-in for Cobblemon's CookingPotResultSlot: the campfire pot's result slot, the mixin target of the campfire-pot hook.
package com.cobblemon.mod.common.block.campfirepot;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CookingPotResultSlot extends Slot {
    @Override
    public void onTake(Player player, ItemStack stack) {
        super.onTake(player, stack);
    }
}
