// Stand-in for Cobblemon's HatchEggEvent: Post is posted after an egg hatched into a Pokémon for a player.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

public final class HatchEggEvent {
    private HatchEggEvent() {
    }

    public static final class Post {
        private final ServerPlayer player;
        private final Pokemon pokemon;

        public Post(ServerPlayer player, Pokemon pokemon) {
            this.player = player;
            this.pokemon = pokemon;
        }

        public ServerPlayer getPlayer() {
            return player;
        }

        public Pokemon getPokemon() {
            return pokemon;
        }
    }
}
