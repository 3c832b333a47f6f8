// Stand-in for Cobblemon's FossilRevivedEvent: a fossil machine revived a Pokémon for a player.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

public class FossilRevivedEvent {
    private final Pokemon pokemon;
    private final ServerPlayer player;

    public FossilRevivedEvent(Pokemon pokemon, ServerPlayer player) {
        this.pokemon = pokemon;
        this.player = player;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public ServerPlayer getPlayer() {
        return player;
    }
}
