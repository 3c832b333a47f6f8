/*
 * Raises a Pokémon's IVs when it is captured, using bonuses that CatchIvGainReward reports for the
 * capturing player. register subscribes onCapture to the capture event once. For each of six
 * stats, a flat type bonus is added to the current IV, and the sum is scaled by the global percent
 * plus the stat's own percent, then clamped to the valid IV range.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class CatchIvGainService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Pairs the string keys used for bonus lookups with Cobblemon stats.
     */
    private static final List<StatEntry> STATS = List.of(
            new StatEntry("hp", Stats.HP),
            new StatEntry("attack", Stats.ATTACK),
            new StatEntry("defense", Stats.DEFENCE),
            new StatEntry("special_attack", Stats.SPECIAL_ATTACK),
            new StatEntry("special_defense", Stats.SPECIAL_DEFENCE),
            new StatEntry("speed", Stats.SPEED)
    );

    private CatchIvGainService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        CobblemonEvents.POKEMON_CAPTURED.subscribe(CatchIvGainService::onCapture);
    }

    private static void onCapture(PokemonCapturedEvent event) {
        ServerPlayer player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();

        if (player == null || pokemon == null) {
            return;
        }

        // Fetched once and added to every stat's own percent.
        int globalPercent = CatchIvGainReward.getGlobalPercent(player.getUUID());

        for (StatEntry entry : STATS) {
            int statPercent = CatchIvGainReward.getStatPercent(player.getUUID(), entry.key());
            int typeFlat = CatchIvGainReward.getHighestMatchingTypeStatBonus(player.getUUID(), pokemon, entry.key());

            int totalPercent = globalPercent + statPercent;
            // A stat with no percent and no flat bonus is left alone.
            if (totalPercent <= 0 && typeFlat <= 0) {
                continue;
            }

            int currentIv = pokemon.getIvs().getOrDefault(entry.stat());
            // IV 20, flat 2 and a 10% total give round(22 × 1.1) = 24.
            int boostedIv = Math.round((currentIv + typeFlat) * (1.0F + totalPercent / 100.0F));
            // Keeps the result within 0 and IVs.MAX_VALUE, so large bonuses cap at the maximum.
            int cappedIv = Math.min(IVs.MAX_VALUE, Math.max(0, boostedIv));

            // setIV is skipped when rounding or capping leaves the IV unchanged.
            if (cappedIv == currentIv) {
                continue;
            }
            pokemon.setIV(entry.stat(), cappedIv);
        }
    }

    private record StatEntry(String key, Stat stat) {
    }
}
