// Stand-in for Cobblemon's SpawnablePosition: a place in a world where something may spawn.
package com.cobblemon.mod.common.api.spawning.position;

import net.minecraft.server.level.ServerLevel;

public class SpawnablePosition {
    private final ServerLevel world;

    public SpawnablePosition(ServerLevel world) {
        this.world = world;
    }

    public ServerLevel getWorld() {
        return world;
    }
}
