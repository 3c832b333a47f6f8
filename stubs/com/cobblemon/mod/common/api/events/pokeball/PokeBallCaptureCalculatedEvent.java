// Stand-in for Cobblemon's PokeBallCaptureCalculatedEvent: the outcome of a capture was worked out; listeners may replace it.
package com.cobblemon.mod.common.api.events.pokeball;

import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike Cobblemon's event, this stub does not carry the thrown Poké Ball entity.
 */
public class PokeBallCaptureCalculatedEvent {
    private final LivingEntity thrower;
    private final PokemonEntity pokemonEntity;
    private CaptureContext captureResult;

    public PokeBallCaptureCalculatedEvent(LivingEntity thrower, PokemonEntity pokemonEntity, CaptureContext captureResult) {
        this.thrower = thrower;
        this.pokemonEntity = pokemonEntity;
        this.captureResult = captureResult;
    }

    public LivingEntity getThrower() {
        return thrower;
    }

    public PokemonEntity getPokemonEntity() {
        return pokemonEntity;
    }

    public CaptureContext getCaptureResult() {
        return captureResult;
    }

    public void setCaptureResult(CaptureContext captureResult) {
        this.captureResult = captureResult;
    }
}
