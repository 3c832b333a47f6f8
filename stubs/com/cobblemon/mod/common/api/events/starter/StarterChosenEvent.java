// Stand-in for Cobblemon's StarterChosenEvent: a player chose their starter Pokémon.
package com.cobblemon.mod.common.api.events.starter;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

/**
 * Unlike Cobblemon's event, this stub has no Pokémon properties and cannot be cancelled.
 */
public class StarterChosenEvent {
    private final ServerPlayer player;
    private final Pokemon pokemon;

    public StarterChosenEvent(ServerPlayer player, Pokemon pokemon) {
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
