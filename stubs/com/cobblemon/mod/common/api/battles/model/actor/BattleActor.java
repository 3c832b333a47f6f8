// Stand-in for Cobblemon's BattleActor: one side's participant in a battle, played by the given players (none for a wild Pokémon).
package com.cobblemon.mod.common.api.battles.model.actor;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class BattleActor {
    private final List<UUID> playerUUIDs;

    public BattleActor(Collection<UUID> playerUUIDs) {
        this.playerUUIDs = List.copyOf(playerUUIDs);
    }

    public List<UUID> getPlayerUUIDs() {
        return playerUUIDs;
    }

    public boolean isForPlayer(ServerPlayer player) {
        return player != null && playerUUIDs.contains(player.getUUID());
    }
}
