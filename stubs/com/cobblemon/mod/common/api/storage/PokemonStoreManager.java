// Stand-in for Cobblemon's PokemonStoreManager: each player's party, made on first use (kept in memory only).
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new ConcurrentHashMap<>();

    public PlayerPartyStore getParty(ServerPlayer player) {
        return getParty(player.getUUID());
    }

    public PlayerPartyStore getParty(UUID playerUUID) {
        return parties.computeIfAbsent(playerUUID, PlayerPartyStore::new);
    }
}
