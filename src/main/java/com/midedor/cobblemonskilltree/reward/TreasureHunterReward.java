/*
 * Grants a bonus loot roll to players who hold the treasure hunter skill reward. Each reward
 * instance counts per player how many times the skill tree has granted it. The static total across
 * all instances is what the loot-drop service checks. update and dispose only ever apply the
 * difference from the last known count, so the totals stay in step without recounting.
 */
package com.midedor.cobblemonskilltree.reward;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.resources.ResourceLocation;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class TreasureHunterReward implements Reward {
	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
			"cobblemonskilltree",
			"treasure_hunter"
	);

	/**
	 * Guards register so that calling it more than once registers the reward ID with SkillsAPI
	 * only the first time.
	 */
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
	/**
	 * Holds the sum of counts from every reward instance, keyed by player. For example, two skill
	 * nodes each granting one copy to a player give 2. Players with no active copies have no entry
	 * at all.
	 */
	private static final Map<UUID, Integer> ACTIVE_COUNTS = new ConcurrentHashMap<>();

	/**
	 * Holds this instance's last applied count per player, so update can work out the delta and
	 * dispose can undo exactly what this instance added.
	 */
	private final Map<UUID, Integer> counts = new HashMap<>();

	private TreasureHunterReward() {
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		SkillsAPI.registerReward(ID, TreasureHunterReward::parse);
	}

	/**
	 * Takes no configuration data, so every parse succeeds.
	 */
	private static Result<TreasureHunterReward, Problem> parse(RewardConfigContext context) {
		return Result.success(new TreasureHunterReward());
	}

	@Override
	public void update(RewardUpdateContext context) {
		var player = context.getPlayer();
		if (player == null) {
			return;
		}
		var playerId = player.getUUID();
		// A negative count is treated as 0. A player's entry is removed at zero instead of storing
		// 0.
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

		// Only the change is pushed to the shared total. For example, going from 1 to 3 adds 2,
		// and going from 3 to 0 subtracts 3.
		addActiveCount(playerId, newCount - oldCount);
	}

	@Override
	public void dispose(RewardDisposeContext context) {
		for (var entry : counts.entrySet()) {
			if (entry.getValue() == 0) {
				continue;
			}

			addActiveCount(entry.getKey(), -entry.getValue());
		}

		counts.clear();
	}

	private static void addActiveCount(UUID playerId, int delta) {
		// Runs atomically per key in the concurrent map. Returning null when the sum is zero or
		// below removes the entry, so isActive reads a missing key as 0.
		ACTIVE_COUNTS.compute(playerId, (uuid, oldValue) -> {
			int updated = (oldValue == null ? 0 : oldValue) + delta;
			if (updated <= 0) {
				return null;
			}
			return updated;
		});
	}

	public static boolean isActive(UUID playerId) {
		return ACTIVE_COUNTS.getOrDefault(playerId, 0) > 0;
	}
}
