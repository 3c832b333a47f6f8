/*
 * Hooks Cobblemon's capture-calculated event so a player's throw can turn into a guaranteed
 * capture. The chance comes from the global and best-type percents held by CatchRateMinimumReward.
 * A roll below that chance replaces the calculated result, and any other outcome leaves it as it
 * was. register() subscribes only once.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class CatchRateMinimumService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private CatchRateMinimumService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.subscribe(CatchRateMinimumService::onCaptureCalculated);
    }

    private static void onCaptureCalculated(PokeBallCaptureCalculatedEvent event) {
        // Throws by non-players, or events with no Pokémon entity or Pokémon, are left unchanged.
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

        int globalPercent = CatchRateMinimumReward.getGlobalPercent(player);
        int matchingTypePercent = CatchRateMinimumReward.getHighestMatchingTypePercent(player.getUUID(), pokemon);

        // Example: global 30 plus type 25 gives 55, so a roll in [0, 100) forces capture 55% of
        // the time; a total of 120 is capped at 100 and always forces it.
        float minimumCapturePercent = Math.min(100.0f, Math.max(0.0f, globalPercent + matchingTypePercent));
        if (minimumCapturePercent <= 0.0f) {
            return;
        }

        float successRoll = player.getRandom().nextFloat() * 100.0f;

        // The bonus can only add successes; it never overrides a capture that was already
        // calculated to succeed.
        if (successRoll >= minimumCapturePercent) {
            return;
        }

        // Force a successful capture
        event.setCaptureResult(new CaptureContext(4, true, false));
    }
}
