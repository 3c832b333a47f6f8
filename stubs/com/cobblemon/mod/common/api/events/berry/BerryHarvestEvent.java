// Stand-in for Cobblemon's BerryHarvestEvent: a player harvested a berry tree; listeners may add to the drops.
package com.cobblemon.mod.common.api.events.berry;

import com.cobblemon.mod.common.api.berry.Berry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class BerryHarvestEvent {
    private final Berry berry;
    private final ServerPlayer player;
    private final List<ItemStack> drops;

    public BerryHarvestEvent(Berry berry, ServerPlayer player, List<ItemStack> drops) {
        this.berry = berry;
        this.player = player;
        this.drops = new ArrayList<>(drops);
    }

    public Berry getBerry() {
        return berry;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    // The stacks the tree drops, after the listeners ran.
    public List<ItemStack> getDrops() {
        return drops;
    }
}
