/*
 * Raises battle experience before Cobblemon applies it, using the type mastery bonuses. For each
 * pre-gain event from a battle source, the bonus percent is taken from the Pokémon's owner. Only
 * the owner's best bonus across the Pokémon's types is used, and the experience is scaled by it.
 * Events from non-battle sources, Pokémon without an online owner player, and zero bonuses or zero
 * experience are left untouched.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.pokemon.experience.BattleExperienceSource;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class TypeBattleExperienceMasteryService {
	/**
	 * Ensures the experience listener is subscribed once per run.
	 */
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	private TypeBattleExperienceMasteryService() {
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

			int percent = highestMatchingBonus(player.getUUID(), pokemon);

			int original = event.getExperience();
			// Skipping a non-positive original keeps zero or negative experience from being
			// changed.
			if (percent <= 0 || original <= 0) {
				return;
			}

			// For example, 100 experience with a 25 percent bonus gives round(100 × 1.25) = 125.
			// The result is clamped so that it never goes below 0.
			int boosted = Math.round(original * (1.0F + percent / 100.0F));
			event.setExperience(Math.max(0, boosted));
		});
	}

	/**
	 * Bonuses for a dual type do not stack. A Fire/Flying Pokémon with 10 percent Fire and 20
	 * percent Flying mastery gets 20. Each type's showdownId is normalized inside getPercent.
	 */
	private static int highestMatchingBonus(UUID playerId, Pokemon pokemon) {
		int highest = 0;

		for (ElementalType type : pokemon.getTypes()) {
			highest = Math.max(
					highest,
					TypeBattleExperienceMasteryReward.getPercent(
							playerId,
							type.showdownId()
					)
			);
		}

		return highest;
	}
}
