/*
 * Raises a freshly hatched Pokémon's IVs from bonuses the hatching player has unlocked. register
 * hooks onHatch into the post-hatch event once, and onHatch walks the six stats. For each stat it
 * adds the player's highest matching type flat bonus, then scales by the global plus per-stat
 * percent, clamps the result and writes back only changed values.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class HatchIvGainService {
    /**
     * compareAndSet lets only the first register call subscribe, even across threads, so hatches
     * are never boosted twice.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * Keys are the strings passed to the HatchIvGainReward lookups, and list order sets the
     * processing order.
     */
    private static final List<StatEntry> STATS = List.of(
            new StatEntry("hp", Stats.HP),
            new StatEntry("attack", Stats.ATTACK),
            new StatEntry("defense", Stats.DEFENCE),
            new StatEntry("special_attack", Stats.SPECIAL_ATTACK),
            new StatEntry("special_defense", Stats.SPECIAL_DEFENCE),
            new StatEntry("speed", Stats.SPEED)
    );

    private HatchIvGainService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.HATCH_EGG_POST.subscribe(HatchIvGainService::onHatch);
    }

    private static void onHatch(HatchEggEvent.Post event) {
        ServerPlayer player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();

        if (player == null || pokemon == null) {
            return;
        }

        int globalPercent = HatchIvGainReward.getGlobalPercent(player.getUUID());

        for (StatEntry entry : STATS) {
            int statPercent = HatchIvGainReward.getStatPercent(player.getUUID(), entry.key());

            int typeFlat = HatchIvGainReward.getHighestMatchingTypeStatBonus(
                    player.getUUID(),
                    pokemon,
                    entry.key()
            );

            int totalPercent = globalPercent + statPercent;

            // A stat is skipped only when neither bonus is positive, so a positive flat bonus
            // still applies under a zero or negative percent.
            if (totalPercent <= 0 && typeFlat <= 0) {
                continue;
            }

            int oldValue = pokemon.getIvs().getOrDefault(entry.stat());

            /*
             * Order:
             * 1. Type mastery flat bonus first.
             * 2. Generic/global percent bonus after.
             */
            int baseValue = oldValue + typeFlat;

            // Example: IV 20, typeFlat 4, totalPercent 25 gives 24 × 1.25 = 30.
            int modifiedValue = Math.round(
                    baseValue * (1F + (totalPercent / 100F))
            );

            // Bonuses can exceed IVs.MAX_VALUE, and negative percents can drop below zero, so the
            // result is clamped.
            int newValue = Math.min(IVs.MAX_VALUE, Math.max(0, modifiedValue));

            if (newValue == oldValue) {
                continue;
            }

            pokemon.setIV(entry.stat(), newValue);
        }
    }

    private record StatEntry(String key, Stat stat) {
    }


}
