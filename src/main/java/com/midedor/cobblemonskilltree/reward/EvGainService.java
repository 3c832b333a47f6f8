/*
 * Raises the EV amount a Pokémon is about to gain by the percentages its owner has earned from EV
 * skill-tree rewards. It listens to the EV gain event before the gain is applied, turns the
 * event's stat into the same key used by the reward totals, and adds the all-stats and single-stat
 * percentages together. The result is written back into the event, so the changed amount is the
 * one that gets applied.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.EvGainedEvent;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class EvGainService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private EvGainService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        // Subscribes to the event that fires before an EV gain is applied, so setAmount can still
        // change it.
        CobblemonEvents.EV_GAINED_EVENT_PRE.subscribe(EvGainService::onEvGain);
    }

    private static void onEvGain(EvGainedEvent.Pre event) {
        Pokemon pokemon = event.getPokemon();
        if (pokemon == null) {
            return;
        }

        ServerPlayer player = pokemon.getOwnerPlayer();
        if (player == null) {
            return;
        }

        // Any stat outside the six listed in statKey gives null and leaves the event untouched.
        String stat = statKey(event.getStat());
        if (stat == null) {
            return;
        }

        int original = event.getAmount();
        if (original <= 0) {
            return;
        }

        int globalPercent = EvGainReward.getGlobalPercent(player.getUUID());
        int statPercent = EvGainReward.getStatPercent(player.getUUID(), stat);

        // The two bonuses add up, so 20 percent on all stats plus 30 percent on speed gives 50
        // percent on a speed gain.
        int totalPercent = globalPercent + statPercent;
        if (totalPercent <= 0) {
            return;
        }

        // For example, an original gain of 4 with a 50 percent total gives 4 times 1.5, which is
        // 6.
        int modified = Math.round(original * (1.0F + totalPercent / 100.0F));

        // Keeps the result between 0 and 252.
        modified = Math.max(0, Math.min(252, modified));

        event.setAmount(modified);
    }

    /**
     * Matches by identity against the library's stat constants and returns the keys EvGainReward
     * stores, with the spelling "defense".
     */
    private static String statKey(Stat stat) {
        if (stat == Stats.HP) {
            return "hp";
        }

        if (stat == Stats.ATTACK) {
            return "attack";
        }

        if (stat == Stats.DEFENCE) {
            return "defense";
        }

        if (stat == Stats.SPECIAL_ATTACK) {
            return "special_attack";
        }

        if (stat == Stats.SPECIAL_DEFENCE) {
            return "special_defense";
        }

        if (stat == Stats.SPEED) {
            return "speed";
        }

        return null;
    }
}
