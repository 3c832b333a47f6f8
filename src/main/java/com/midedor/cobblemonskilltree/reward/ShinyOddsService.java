/*
 * Hooks the shiny chance calculation so a player's bonus percents shrink the chance value. The
 * global percent is added to the best type percent among the spawned Pokemon's types, then capped
 * and applied as a reduction.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ShinyOddsService {
	/**
	 * Lets repeated register calls subscribe only once.
	 */
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	private ShinyOddsService() {
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		CobblemonEvents.SHINY_CHANCE_CALCULATION.subscribe(event -> {
			// Example: 8192 with a 25% total becomes 8192 * 0.75 = 6144. A 150% total is capped to
			// 99%, giving 81.92, and results below 1 are raised to 1.
			event.addModificationFunction((currentChance, serverPlayer, spawnedPokemon) -> {
				if (serverPlayer == null || currentChance == null || currentChance <= 0.0f) {
					return currentChance;
				}

				UUID playerId = getPlayerUUID(serverPlayer);
				if (playerId == null) {
					return currentChance;
				}

				double addedPercent = ShinyOddsReward.getGlobalPercent(playerId)
						+ highestMatchingTypePercent(playerId, spawnedPokemon);

				if (addedPercent <= 0.0) {
					return currentChance;
				}

				double cappedBonus = Math.min(99.0, Math.max(0.0, addedPercent));
				double finalChance = currentChance * (1.0 - cappedBonus / 100.0);

				return (float) Math.max(1.0, finalChance);
			});
		});
	}

	/**
	 * Takes the highest single type percent rather than a sum. A null Pokemon yields 0.
	 */
	private static double highestMatchingTypePercent(UUID playerId, Pokemon pokemon) {
		if (pokemon == null) {
			return 0.0;
		}

		double best = 0.0;

		for (ElementalType type : pokemon.getTypes()) {
			best = Math.max(best, ShinyOddsReward.getTypePercent(playerId, type.showdownId()));
		}

		return best;
	}

	private static UUID getPlayerUUID(Object player) {
		// Tries getUUID, then getUuid. Returns null if neither exists or neither returns a UUID.
		for (String methodName : new String[]{"getUUID", "getUuid"}) {
			try {
				Method method = player.getClass().getMethod(methodName);
				Object result = method.invoke(player);

				if (result instanceof UUID uuid) {
					return uuid;
				}
			} catch (ReflectiveOperationException ignored) {
			}
		}

		return null;
	}
}
