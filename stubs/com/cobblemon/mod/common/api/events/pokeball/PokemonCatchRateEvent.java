// Stand-in for Cobblemon's PokemonCatchRateEvent: the catch rate of a thrown ball at a Pokémon; listeners may change it.
package com.cobblemon.mod.common.api.events.pokeball;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.world.entity.LivingEntity;

public class PokemonCatchRateEvent {
    private final LivingEntity thrower;
    private final PokemonEntity pokemonEntity;
    private float catchRate;

    public PokemonCatchRateEvent(LivingEntity thrower, PokemonEntity pokemonEntity, float catchRate) {
        this.thrower = thrower;
        this.pokemonEntity = pokemonEntity;
        this.catchRate = catchRate;
    }

    public LivingEntity getThrower() {
        return thrower;
    }

    public PokemonEntity getPokemonEntity() {
        return pokemonEntity;
    }

    public float getCatchRate() {
        return catchRate;
    }

    public void setCatchRate(float catchRate) {
        this.catchRate = catchRate;
    }
}
