/*
 * Defines a configurable skill reward that raises battle experience for Pokémon of one elemental
 * type. Parsing reads a type and a percent from the reward's JSON. The percent may be a plain
 * integer or a "config." reference, and it is rejected if it is negative. Each instance tracks
 * per-player grant counts, like the other count-based rewards. The instance adds percent times the
 * change in count to a shared per-player, per-type total. TypeBattleExperienceMasteryService reads
 * that total when experience is gained.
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
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class TypeBattleExperienceMasteryReward implements Reward {
	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
			"cobblemonskilltree",
			"type_battle_experience_mastery"
	);

	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
	/**
	 * Maps each player to a map from normalized type to summed percent. Rewards for the same type
	 * add together, and rewards for different types stay separate. Empty inner maps and
	 * non-positive totals are removed.
	 */
	private static final Map<UUID, Map<String, Integer>> ACTIVE_BONUSES = new ConcurrentHashMap<>();

	/**
	 * Holds this instance's last applied count per player. It is used to compute deltas and to
	 * undo the contribution on dispose.
	 */
	private final Map<UUID, Integer> counts = new HashMap<>();
	/**
	 * Holds the normalized type string, which is also the key used in the inner maps of
	 * ACTIVE_BONUSES.
	 */
	private final String pokemonType;
	private final int percent;

	private TypeBattleExperienceMasteryReward(String pokemonType, int percent) {
		this.pokemonType = pokemonType;
		this.percent = percent;
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		SkillsAPI.registerReward(ID, TypeBattleExperienceMasteryReward::parse);
	}

	/**
	 * Reads the JSON object field "pokemon_type" first. An unknown type fails with a message
	 * listing the valid types, before "percent" is read. Any missing field or wrong JSON kind
	 * propagates as the failure of the Result chain.
	 */
	private static Result<TypeBattleExperienceMasteryReward, Problem> parse(RewardConfigContext context) {
		return context.getData()
				.andThen(JsonElement::getAsObject)
				.andThen(root -> root.get("pokemon_type")
						.andThen(JsonElement::getAsString)
						.andThen(rawType -> {
							String type = PokemonTypeUtil.normalize(rawType);
							if (!PokemonTypeUtil.isValid(type)) {
								return Result.failure(Problem.message(
										"type_battle_experience_mastery pokemon_type must be one of "
												+ PokemonTypeUtil.VALID_TYPES
												+ ", got: " + rawType
								));
							}

							return root.get("percent")
									.andThen(JsonElement::getAsString)
									.andThen(rawPercent -> create(type, rawPercent));
						}));
	}

	/**
	 * Turns the raw percent text into the reward. Text that cannot be resolved and negative values
	 * are both reported as problems. Zero is accepted.
	 */
	private static Result<TypeBattleExperienceMasteryReward, Problem> create(String pokemonType, String rawPercent) {
		Integer value = resolveInteger(rawPercent);
		if (value == null) {
			return Result.failure(Problem.message(
					"type_battle_experience_mastery percent must be an integer or valid config reference, got: "
							+ rawPercent
			));
		}

		if (value < 0) {
			return Result.failure(Problem.message(
					"type_battle_experience_mastery percent must be >= 0"
			));
		}

		return Result.success(new TypeBattleExperienceMasteryReward(pokemonType, value));
	}

	/**
	 * Handles "config." references and plain integers. A reference is resolved as a double and
	 * rounded, so 12.5 becomes 13 and -2.5 becomes -2, which create then rejects. A resolved value
	 * that is infinite or NaN gives null. Plain text must parse as an int, so "15.0" or an empty
	 * string gives null.
	 */
	private static Integer resolveInteger(String raw) {
		if (raw == null) {
			return null;
		}

		if (raw.startsWith("config.")) {
			var resolved = ConfigValueResolver.resolveDouble(raw);
			if (resolved.isEmpty()) {
				return null;
			}

			double value = resolved.getAsDouble();
			if (!Double.isFinite(value)) {
				return null;
			}

			return (int) Math.round(value);
		}

		try {
			return Integer.parseInt(raw);
		} catch (NumberFormatException exception) {
			return null;
		}
	}

	@Override
	public void update(RewardUpdateContext context) {
		var player = context.getPlayer();
		UUID playerId = player.getUUID();
		int newCount = context.getCount();
		int oldCount = counts.getOrDefault(playerId, 0);

		if (newCount == oldCount) {
			return;
		}

		// The new count is stored even when it is 0.
		counts.put(playerId, newCount);
		// With percent 10, going from 0 to 2 copies adds 20, and then dropping to 1 subtracts 10.
		add(playerId, percent * (newCount - oldCount));
	}

	@Override
	public void dispose(RewardDisposeContext context) {
		// Subtracts percent times the stored count for each player, reversing this instance's
		// contribution to the shared totals.
		counts.forEach((playerId, count) -> add(playerId, -(percent * count)));
		counts.clear();
	}

	private void add(UUID playerId, int delta) {
		// The outer compute builds or updates the inner map under the lock for that player's key.
		// Returning null when the inner map ends up empty removes the player completely.
		ACTIVE_BONUSES.compute(playerId, (uuid, oldMap) -> {
			Map<String, Integer> map = oldMap == null ? new ConcurrentHashMap<>() : oldMap;

			map.compute(pokemonType, (type, oldValue) -> {
				int updated = (oldValue == null ? 0 : oldValue) + delta;
				return updated <= 0 ? null : updated;
			});

			return map.isEmpty() ? null : map;
		});
	}

	/**
	 * Normalizes the queried type so that callers may pass it in any form that normalize accepts.
	 * A missing player or type gives 0.
	 */
	public static int getPercent(UUID playerId, String pokemonType) {
		Map<String, Integer> map = ACTIVE_BONUSES.get(playerId);
		if (map == null) {
			return 0;
		}

		return map.getOrDefault(PokemonTypeUtil.normalize(pokemonType), 0);
	}
}
