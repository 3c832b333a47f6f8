// Stand-in for Minecraft's Slot: a container slot; onTake is called when a player takes its item.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public void onTake(Player player, ItemStack stack) {
    }
}
