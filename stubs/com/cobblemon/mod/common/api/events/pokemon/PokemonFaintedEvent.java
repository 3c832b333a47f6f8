// Stand-in for Cobblemon's PokemonFaintedEvent: a Pokémon fainted.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

/**
 * Unlike Cobblemon's event, this stub has no fainted timer.
 */
public class PokemonFaintedEvent {
    private final Pokemon pokemon;

    public PokemonFaintedEvent(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }
}
