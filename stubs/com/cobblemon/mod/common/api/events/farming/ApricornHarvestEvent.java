// Stand-in for Cobblemon's ApricornHarvestEvent: a player picked an apricorn from the apricorn block at a position.
package com.cobblemon.mod.common.api.events.farming;

import com.cobblemon.mod.common.api.apricorn.Apricorn;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class ApricornHarvestEvent {
    private final ServerPlayer player;
    private final Apricorn apricorn;
    private final ServerLevel world;
    private final BlockPos pos;

    public ApricornHarvestEvent(ServerPlayer player, Apricorn apricorn, ServerLevel world, BlockPos pos) {
        this.player = player;
        this.apricorn = apricorn;
        this.world = world;
        this.pos = pos;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Apricorn getApricorn() {
        return apricorn;
    }

    public ServerLevel getWorld() {
        return world;
    }

    public BlockPos getPos() {
        return pos;
    }
}
