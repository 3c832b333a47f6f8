/*
 * Parses two skill-tree rewards, a global shiny-odds percent and a per-Pokémon-type one, and keeps
 * each player's summed bonus in static maps that getGlobalPercent and getTypePercent read. Each
 * reward instance remembers how many copies of itself each player holds. update turns a change in
 * that count into a signed delta (percent times the change) and applies it to the shared totals.
 * dispose subtracts whatever the instance still holds. register adds both parsers to the skills
 * API; later calls do nothing.
 */
package com.midedor.cobblemonskilltree.reward;

import com.midedor.cobblemonskilltree.config.ConfigValueResolver;
import com.midedor.cobblemonskilltree.util.PokemonTypeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class ShinyOddsReward implements Reward {
	public static final ResourceLocation GLOBAL_ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "shiny_odds");
	public static final ResourceLocation TYPE_ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "type_shiny_odds");

	/**
	 * compareAndSet lets only the first register call go on, even if two threads call it at once.
	 */
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
	/**
	 * Summed global percent per player UUID; add removes an entry instead of leaving it near zero.
	 */
	private static final Map<UUID, Double> GLOBAL_PERCENT = new ConcurrentHashMap<>();
	/**
	 * Per player, normalized type name to summed percent; the inner map is dropped once it has no
	 * types left.
	 */
	private static final Map<UUID, Map<String, Double>> TYPE_PERCENT = new ConcurrentHashMap<>();

	/**
	 * Copies of this reward each player holds. It is kept per instance so update can work out
	 * deltas and dispose can undo exactly this instance's share.
	 */
	private final Map<UUID, Integer> counts = new HashMap<>();
	private final String pokemonType;
	private final double percent;

	private ShinyOddsReward(String pokemonType, double percent) {
		this.pokemonType = pokemonType;
		this.percent = percent;
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		SkillsAPI.registerReward(GLOBAL_ID, ShinyOddsReward::parseGlobal);
		SkillsAPI.registerReward(TYPE_ID, ShinyOddsReward::parseType);
	}

	/**
	 * "percent" is read as a string so it may be a literal such as "2.5" or a "config." reference.
	 * Global rewards get a null type, which add uses to pick GLOBAL_PERCENT.
	 */
	private static Result<ShinyOddsReward, Problem> parseGlobal(RewardConfigContext context) {
		return context.getData()
				.andThen(JsonElement::getAsObject)
				.andThen(object -> object.get("percent"))
				.andThen(JsonElement::getAsString)
				.andThen(rawPercent -> parsePercent(null, rawPercent, "shiny_odds"));
	}

	private static Result<ShinyOddsReward, Problem> parseType(RewardConfigContext context) {
		return context.getData()
				.andThen(JsonElement::getAsObject)
				.andThen(object -> object.get("pokemon_type")
						.andThen(JsonElement::getAsString)
						.andThen(rawType -> {
							// The type is normalized before validation so the stored key matches
							// what getTypePercent looks up after normalizing its own argument.
							String pokemonType = PokemonTypeUtil.normalize(rawType);

							if (!PokemonTypeUtil.isValid(pokemonType)) {
								return Result.failure(Problem.message(
										"type_shiny_odds pokemon_type must be one of " + PokemonTypeUtil.VALID_TYPES + ", got: " + rawType
								));
							}

							return object.get("percent")
									.andThen(JsonElement::getAsString)
									.andThen(rawPercent -> parsePercent(pokemonType, rawPercent, "type_shiny_odds"));
						}));
	}

	private static Result<ShinyOddsReward, Problem> parsePercent(String pokemonType, String rawPercent, String name) {
		Double percent = resolveDouble(rawPercent);

		if (percent == null) {
			return Result.failure(Problem.message(
					name + " percent must be a number or valid config reference, got: " + rawPercent
			));
		}

		// Rejects NaN, infinities and negatives: "-1" fails here. "0" passes and yields a reward
		// that adds nothing.
		if (!Double.isFinite(percent) || percent < 0.0) {
			return Result.failure(Problem.message(name + " percent must be a finite number >= 0"));
		}

		return Result.success(new ShinyOddsReward(pokemonType, percent));
	}

	private static Double resolveDouble(String raw) {
		if (raw == null) {
			return null;
		}

		// Values starting with "config." are resolved through ConfigValueResolver, and an empty
		// result becomes null. Other text is parsed as a double, and unparsable text also gives
		// null, which parsePercent reports as a failure.
		if (raw.startsWith("config.")) {
			var resolved = ConfigValueResolver.resolveDouble(raw);
			if (resolved.isEmpty()) {
				return null;
			}
			return resolved.getAsDouble();
		}

		try {
			return Double.parseDouble(raw);
		} catch (NumberFormatException exception) {
			return null;
		}
	}

	@Override
	public void update(RewardUpdateContext context) {
		ServerPlayer player = context.getPlayer();
		if (player == null) {
			return;
		}

		UUID playerId = player.getUUID();
		// Negative counts are clamped to 0, so a bad count cannot subtract more than this instance
		// added.
		int newCount = Math.max(0, context.getCount());
		int oldCount = counts.getOrDefault(playerId, 0);

		if (newCount == oldCount) {
			return;
		}

		if (newCount == 0) {
			counts.remove(playerId);
		} else {
			counts.put(playerId, newCount);
		}

		// Example with percent 2.0: a count going from 1 to 3 adds 4.0, and from 3 to 0 adds -6.0
		// after the count entry has been removed.
		add(playerId, percent * (newCount - oldCount));
	}

	@Override
	public void dispose(RewardDisposeContext context) {
		// Withdraws this instance's whole contribution for every player it still tracks, so the
		// shared totals fall back to what other instances give.
		counts.forEach((playerId, count) -> add(playerId, -(percent * count)));
		counts.clear();
	}

	private void add(UUID playerId, double delta) {
		if (pokemonType == null) {
			GLOBAL_PERCENT.compute(playerId, (uuid, oldValue) -> {
				double next = oldValue == null ? 0.0 : oldValue;
				next += delta;
				// Totals at or below 1e-12 remove the entry. This absorbs floating-point residue
				// left after adding and subtracting the same amounts, so an emptied player reads
				// 0.0.
				return next <= 1e-12 ? null : Math.max(0.0, next);
			});
			return;
		}

		// Running compute on the outer map keeps creation, update and removal of the inner map
		// together for one player. Returning null drops the player when their last type goes.
		TYPE_PERCENT.compute(playerId, (uuid, oldMap) -> {
			Map<String, Double> map = oldMap == null ? new ConcurrentHashMap<>() : oldMap;
			map.compute(pokemonType, (type, oldValue) -> {
				double next = oldValue == null ? 0.0 : oldValue;
				next += delta;
				return next <= 1e-12 ? null : Math.max(0.0, next);
			});
			return map.isEmpty() ? null : map;
		});
	}

	public static double getGlobalPercent(UUID playerId) {
		return GLOBAL_PERCENT.getOrDefault(playerId, 0.0);
	}

	public static double getTypePercent(UUID playerId, String pokemonType) {
		Map<String, Double> map = TYPE_PERCENT.get(playerId);
		if (map == null) {
			return 0.0;
		}

		// The argument is normalized the same way as keys at parse time, so callers need not match
		// the stored spelling.
		return map.getOrDefault(PokemonTypeUtil.normalize(pokemonType), 0.0);
	}
}
