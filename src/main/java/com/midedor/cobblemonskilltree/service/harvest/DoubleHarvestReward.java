/*
 * A skill tree reward, built from a "chance" value in its config, that adds chance times the
 * player's count of this reward into a shared per-player total read by getChance. register
 * installs parse as the factory for ID. Each instance remembers the counts it has applied, so
 * update can apply just the change and dispose can take back everything that instance added.
 */
package com.midedor.cobblemonskilltree.service.harvest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class DoubleHarvestReward implements Reward {
	public static final class_2960 ID = class_2960.method_60655("cobblemonskilltree", "double_harvest");
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
	/**
	 * Sum over all live instances of chance times count, per player; a player with no entry counts
	 * as 0.0.
	 */
	private static final Map<UUID, Double> ACTIVE_CHANCE = new ConcurrentHashMap<>();

	private final double chance;
	/**
	 * Last count this instance applied per player, so the shared total can be moved by the
	 * difference and later undone exactly.
	 */
	private final Map<UUID, Integer> counts = new HashMap<>();

	private DoubleHarvestReward(double chance) {
		this.chance = chance;
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}
		SkillsAPI.registerReward(ID, DoubleHarvestReward::parse);
	}

	private static Result<DoubleHarvestReward, Problem> parse(RewardConfigContext context) {
		return context.getData()
			.andThen(JsonElement::getAsObject)
			.andThen(root -> root.get("chance"))
			.andThen(JsonElement::getAsString)
			.andThen(raw -> {
				try {
					double value = Double.parseDouble(raw);
					// isFinite is needed because NaN fails both range comparisons and would
					// otherwise be accepted.
					if (!Double.isFinite(value) || value < 0.0 || value > 1.0) {
						return Result.failure(Problem.message("double_harvest chance must be between 0.0 and 1.0"));
					}
					return Result.success(new DoubleHarvestReward(value));
				} catch (NumberFormatException exception) {
					return Result.failure(Problem.message("double_harvest chance must be a number, got: " + raw));
				}
			});
	}

	@Override
	public void update(RewardUpdateContext context) {
		class_3222 player = context.getPlayer();
		UUID playerId = player.method_5667();
		int newCount = context.getCount();
		int oldCount = counts.getOrDefault(playerId, 0);
		if (newCount == oldCount) {
			return;
		}
		counts.put(playerId, newCount);
		// Example: with chance 0.1, a count going from 1 to 3 adds 0.2, and a later drop to 0
		// subtracts 0.3.
		add(playerId, chance * (newCount - oldCount));
	}

	@Override
	public void dispose(RewardDisposeContext context) {
		// Subtracts chance times the last applied count for each player, cancelling this
		// instance's share of the shared total.
		counts.forEach((playerId, count) -> add(playerId, -(chance * count)));
		counts.clear();
	}

	private static void add(UUID playerId, double delta) {
		ACTIVE_CHANCE.compute(playerId, (uuid, oldValue) -> {
			double updated = (oldValue == null ? 0.0 : oldValue) + delta;
			// Drop entries that have effectively reached zero
			if (updated <= 0.000000000001) {
				return null;
			}
			return updated;
		});
	}

	public static double getChance(UUID playerId) {
		return ACTIVE_CHANCE.getOrDefault(playerId, 0.0);
	}
}
