/*
 * Raises the experience a Pokémon gains from battle by its owner's total battle experience
 * percent. register subscribes once to Cobblemon's pre-gain experience event. The handler ignores
 * sources other than battles, Pokémon with no owner player, owners with no bonus, and non-positive
 * amounts. It then overwrites the event's amount with the boosted value.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.pokemon.experience.BattleExperienceSource;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class BattleExperienceService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private BattleExperienceService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.subscribe(event -> {
            if (!(event.getSource() instanceof BattleExperienceSource)) {
                return;
            }

            Pokemon pokemon = event.getPokemon();
            if (pokemon == null) {
                return;
            }

            ServerPlayer player = pokemon.getOwnerPlayer();
            if (player == null) {
                return;
            }

            int percent = BattleExperienceReward.getPercent(player);
            if (percent <= 0) {
                return;
            }

            int original = event.getExperience();
            if (original <= 0) {
                return;
            }

            // The bonus multiplies the original amount and the result is rounded, e.g. 150 at 25%
            // gives round(187.5) = 188.
            int boosted = (int) Math.round(original * (1.0D + percent / 100.0D));
            event.setExperience(Math.max(0, boosted));
        });
    }
}
