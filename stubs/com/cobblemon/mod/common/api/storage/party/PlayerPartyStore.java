// Stand-in for Cobblemon's PlayerPartyStore: a player's party of up to six Pokémon; adding one makes the player its owner.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerPartyStore {
    public static final int SIZE = 6;

    private final UUID playerUUID;
    private final List<Pokemon> pokemon = new CopyOnWriteArrayList<>();

    public PlayerPartyStore(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    // Moves the Pokémon into this party (out of any other); false when the party is full.
    public synchronized boolean add(Pokemon added) {
        if (pokemon.contains(added)) {
            return true;
        }
        if (pokemon.size() >= SIZE) {
            return false;
        }
        if (added.getStore() != null) {
            added.getStore().remove(added);
        }
        pokemon.add(added);
        added.setStore(this);
        return true;
    }

    public synchronized boolean remove(Pokemon removed) {
        if (!pokemon.remove(removed)) {
            return false;
        }
        removed.setStore(null);
        return true;
    }

    // Heals every Pokémon in the party to full HP; returns how many needed it.
    public int heal() {
        int healed = 0;
        for (Pokemon member : pokemon) {
            if (member.heal() > 0) {
                healed++;
            }
        }
        return healed;
    }
}
