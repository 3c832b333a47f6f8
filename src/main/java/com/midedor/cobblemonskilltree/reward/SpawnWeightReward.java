/*
 * Parses "type_spawn_weight_mastery" rewards, each pairing a validated Pokémon type with a
 * non-negative integer percent, and sums each player's percent per type in the static
 * TYPE_PERCENT. As in the other rewards, each instance tracks per-player copy counts and turns
 * count changes into signed deltas of percent times the change. dispose removes what is still
 * held. The static queries read one type, take the highest value across a list of types, or report
 * whether any type has a bonus.
 */
package com.midedor.cobblemonskilltree.reward;

import com.midedor.cobblemonskilltree.config.ConfigValueResolver;
import com.midedor.cobblemonskilltree.util.PokemonTypeUtil;

import java.util.HashMap;
import java.util.List;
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

public final class SpawnWeightReward implements Reward {

	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "type_spawn_weight_mastery");

	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	/**
	 * Player UUID to normalized type to summed integer percent. Stored values are always positive
	 * because non-positive results are removed.
	 */
	private static final Map<UUID, Map<String, Integer>> TYPE_PERCENT = new ConcurrentHashMap<>();

	private final Map<UUID, Integer> counts = new HashMap<>();
	private final String pokemonType;
	private final int percent;

	private SpawnWeightReward(String pokemonType, int percent) {
		this.pokemonType = pokemonType;
		this.percent = percent;
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		SkillsAPI.registerReward(ID, SpawnWeightReward::parse);
	}

	private static Result<SpawnWeightReward, Problem> parse(RewardConfigContext context) {
		return context.getData()
				.andThen(JsonElement::getAsObject)
				.andThen(object -> object.get("pokemon_type")
						.andThen(JsonElement::getAsString)
						.andThen(rawType -> {
							// Normalized before validation so stored keys match the normalized
							// lookups in getTypePercent.
							String pokemonType = PokemonTypeUtil.normalize(rawType);

							if (!PokemonTypeUtil.isValid(pokemonType)) {
								return Result.failure(Problem.message(
										"type_spawn_weight_mastery pokemon_type must be one of " + PokemonTypeUtil.VALID_TYPES + ", got: " + rawType
								));
							}

							return object.get("percent")
									.andThen(JsonElement::getAsString)
									.andThen(rawPercent -> create(pokemonType, rawPercent));
						}));
	}

	private static Result<SpawnWeightReward, Problem> create(String pokemonType, String rawPercent) {
		Integer percent = resolvePercent(rawPercent);

		if (percent == null) {
			return Result.failure(Problem.message(
					"type_spawn_weight_mastery percent must be an integer or valid config reference, got: " + rawPercent
			));
		}

		// 0 passes and yields a reward that changes nothing.
		if (percent < 0) {
			return Result.failure(Problem.message(
					"type_spawn_weight_mastery percent must be >= 0"
			));
		}

		return Result.success(new SpawnWeightReward(pokemonType, percent));
	}

	private static Integer resolvePercent(String raw) {
		if (raw == null) {
			return null;
		}

		// Config references resolve as ints. Missing values and non-integer text give null, which
		// create reports as a failure.
		if (raw.startsWith("config.")) {
			var resolved = ConfigValueResolver.resolveInt(raw);
			return resolved.isPresent() ? resolved.getAsInt() : null;
		}

		try {
			return Integer.parseInt(raw);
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
		int newCount = Math.max(0, context.getCount());
		int oldCount = this.counts.getOrDefault(playerId, 0);

		if (newCount == oldCount) {
			return;
		}

		int difference = newCount - oldCount;

		if (newCount == 0) {
			this.counts.remove(playerId);
		} else {
			this.counts.put(playerId, newCount);
		}

		// Example with percent 10: a count going from 0 to 2 adds 20 for this type, and from 2 to
		// 1 adds -10.
		addTypePercent(playerId, this.pokemonType, this.percent * difference);
	}

	@Override
	public void dispose(RewardDisposeContext context) {
		// Removes this instance's full share for each tracked player before the count map is
		// cleared.
		this.counts.forEach((playerId, oldCount) -> addTypePercent(playerId, this.pokemonType, -(this.percent * oldCount)));
		this.counts.clear();
	}

	private static void addTypePercent(UUID playerId, String type, int percentDelta) {
		// Null or blank types and zero deltas are ignored, so no empty maps are created for them.
		if (playerId == null || type == null || type.isBlank() || percentDelta == 0) {
			return;
		}

		TYPE_PERCENT.compute(playerId, (uuid, oldMap) -> {
			Map<String, Integer> map = oldMap == null ? new ConcurrentHashMap<>() : oldMap;

			map.compute(type, (key, oldValue) -> {
				int newValue = (oldValue == null ? 0 : oldValue) + percentDelta;
				// Totals reaching zero or below are removed, and an empty inner map removes the
				// player.
				return newValue <= 0 ? null : Integer.valueOf(newValue);
			});

			return map.isEmpty() ? null : map;
		});
	}

	public static int getTypePercent(UUID playerId, String pokemonType) {
		if (playerId == null) {
			return 0;
		}

		Map<String, Integer> map = TYPE_PERCENT.get(playerId);
		if (map == null) {
			return 0;
		}

		// Unknown types and types with no bonus read as 0.
		return map.getOrDefault(PokemonTypeUtil.normalize(pokemonType), 0);
	}

	/**
	 * Takes the maximum, not the sum. With fire at 10 and flying at 25, the list [fire, flying]
	 * gives 25. A null or empty list gives 0.
	 */
	public static int getHighestMatchingPercent(UUID playerId, List<String> types) {
		if (playerId == null || types == null || types.isEmpty()) {
			return 0;
		}

		int best = 0;

		for (String type : types) {
			best = Math.max(best, getTypePercent(playerId, type));
		}

		return best;
	}

	/**
	 * True only when some type has a positive total, since zero totals are never stored.
	 */
	public static boolean hasAnyBonus(UUID playerId) {
		Map<String, Integer> map = TYPE_PERCENT.get(playerId);
		return map != null && !map.isEmpty();
	}
}
