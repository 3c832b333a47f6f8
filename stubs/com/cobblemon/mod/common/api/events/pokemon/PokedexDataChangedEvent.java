// Stand-in for Cobblemon's PokedexDataChangedEvent: Post is posted after a player's Pokédex entry reached a new progress.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;

import java.util.UUID;

public final class PokedexDataChangedEvent {
    private PokedexDataChangedEvent() {
    }

    public static final class Post {
        private final UUID playerUUID;
        private final PokedexEntryProgress knowledge;

        public Post(UUID playerUUID, PokedexEntryProgress knowledge) {
            this.playerUUID = playerUUID;
            this.knowledge = knowledge;
        }

        public UUID getPlayerUUID() {
            return playerUUID;
        }

        public PokedexEntryProgress getKnowledge() {
            return knowledge;
        }
    }
}
