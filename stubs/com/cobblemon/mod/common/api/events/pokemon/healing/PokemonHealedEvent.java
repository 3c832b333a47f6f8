// Stand-in for Cobblemon's PokemonHealedEvent: a Pokémon was healed by an amount of HP (posted by Pokemon.heal).
package com.cobblemon.mod.common.api.events.pokemon.healing;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class PokemonHealedEvent {
    private final Pokemon pokemon;
    private final int amount;

    public PokemonHealedEvent(Pokemon pokemon, int amount) {
        this.pokemon = pokemon;
        this.amount = amount;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public int getAmount() {
        return amount;
    }
}
