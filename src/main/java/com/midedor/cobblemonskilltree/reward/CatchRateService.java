/*
 * Hooks Cobblemon's catch-rate event and, for throws by a player, multiplies the catch rate by the
 * summed global and matching-type percents read from CatchRateReward. register() guards against
 * subscribing twice. Throws by non-players, or events with no Pokémon entity or Pokémon, are
 * ignored.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class CatchRateService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private CatchRateService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.POKEMON_CATCH_RATE.subscribe(CatchRateService::onCatchRate);
    }

    private static void onCatchRate(PokemonCatchRateEvent event) {
        if (!(event.getThrower() instanceof ServerPlayer player)) {
            return;
        }

        if (event.getPokemonEntity() == null) {
            return;
        }

        Pokemon pokemon = event.getPokemonEntity().getPokemon();
        if (pokemon == null) {
            return;
        }

        int globalPercent = CatchRateReward.getGlobalPercent(player);
        int matchingTypePercent = CatchRateReward.getHighestMatchingTypePercent(player.getUUID(), pokemon);
        int totalPercent = globalPercent + matchingTypePercent;

        // A zero or negative total leaves the rate untouched, so this never lowers the catch rate.
        if (totalPercent <= 0) {
            return;
        }

        float originalCatchRate = event.getCatchRate();
        // Example: a total of 50 gives a multiplier of 1.5, turning a rate of 45 into 67.5; the
        // result is only floored at 0, not capped.
        float multiplier = 1.0f + (totalPercent / 100.0f);
        float modifiedCatchRate = Math.max(0.0f, originalCatchRate * multiplier);

        event.setCatchRate(modifiedCatchRate);
    }
}
