/*
 * Parses "spawn_rarity" rewards, each carrying a non-negative integer tier, and counts in the
 * static TIER_COUNTS how many copies of each tier every player holds. update and dispose move
 * those counters by the change in each instance's per-player count. Instances with the same tier
 * share one counter. getTotalTier sums tier times count for a player, and SpawnRarityService reads
 * that sum when weighting spawn buckets.
 */
package com.midedor.cobblemonskilltree.reward;

import com.midedor.cobblemonskilltree.config.ConfigValueResolver;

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

public final class SpawnRarityReward implements Reward {
	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "spawn_rarity");

	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	/**
	 * 玩家 UUID -> (等级标签 tier -> 当前保持的 reward 数量)
	 */
	private static final Map<UUID, Map<Integer, Integer>> TIER_COUNTS = new ConcurrentHashMap<>();

	/**
	 * Copies of this reward each player holds. It lets update compute differences and dispose
	 * remove only this instance's share.
	 */
	private final Map<UUID, Integer> counts = new HashMap<>();
	private final int tier;

	private SpawnRarityReward(int tier) {
		this.tier = tier;
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		SkillsAPI.registerReward(ID, SpawnRarityReward::parse);
	}

	/**
	 * "tier" is read as a string so it may be an integer literal or a "config." reference resolved
	 * as an int.
	 */
	private static Result<SpawnRarityReward, Problem> parse(RewardConfigContext context) {
		return context.getData()
				.andThen(JsonElement::getAsObject)
				.andThen(object -> object.get("tier")
						.andThen(JsonElement::getAsString)
						.andThen(SpawnRarityReward::create));
	}

	private static Result<SpawnRarityReward, Problem> create(String rawTier) {
		Integer tier = resolveTier(rawTier);

		if (tier == null) {
			return Result.failure(Problem.message(
					"spawn_rarity tier must be an integer or valid config reference, got: " + rawTier
			));
		}

		// A tier of 0 passes, but it adds 0 times its count to the total, so it has no effect.
		if (tier < 0) {
			return Result.failure(Problem.message(
					"spawn_rarity tier must be >= 0"
			));
		}

		return Result.success(new SpawnRarityReward(tier));
	}

	private static Integer resolveTier(String raw) {
		if (raw == null) {
			return null;
		}

		// A missing config value or non-integer text such as "2.5" yields null, which create turns
		// into a failure.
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

		// Example: a count going from 1 to 3 gives +2 to this tier's counter, and from 3 to 0
		// gives -3.
		int difference = newCount - oldCount;

		if (newCount == 0) {
			this.counts.remove(playerId);
		} else {
			this.counts.put(playerId, newCount);
		}

		addTierCount(playerId, this.tier, difference);
	}

	@Override
	public void dispose(RewardDisposeContext context) {
		// Subtracts every copy still held, so TIER_COUNTS no longer counts this instance.
		this.counts.forEach((playerId, oldCount) -> {
			addTierCount(playerId, this.tier, -oldCount);
		});

		this.counts.clear();
	}

	private static void addTierCount(UUID playerId, int tier, int amountDelta) {
		// Zero deltas and negative tiers are skipped before touching the shared map.
		if (playerId == null || tier < 0 || amountDelta == 0) {
			return;
		}

		TIER_COUNTS.compute(playerId, (uuid, oldCounts) -> {
			Map<Integer, Integer> counts = oldCounts == null ? new ConcurrentHashMap<>() : oldCounts;

			counts.compute(tier, (key, oldCount) -> {
				int newCount = (oldCount == null ? 0 : oldCount) + amountDelta;
				// Counts at zero or below are removed. An empty inner map then removes the player,
				// so getTotalTier sees null and returns 0.
				return newCount <= 0 ? null : Integer.valueOf(newCount);
			});

			return counts.isEmpty() ? null : counts;
		});
	}

	/**
	 * 返回玩家当前所有 spawn_rarity 等级的等级折算值。
	 *
	 * 例如：
	 * tier 25 持有 2 个，tier 35 持有 1 个
	 * 总 tier 值 = 25 * 2 + 35 * 1 = 85
	 *
	 * 注意：
	 * 这里已经计入每一个 SpawnRarityReward 实例持有的 reward 数量。
	 */
	public static int getTotalTier(UUID playerId) {
		if (playerId == null) {
			return 0;
		}

		Map<Integer, Integer> counts = TIER_COUNTS.get(playerId);

		if (counts == null || counts.isEmpty()) {
			return 0;
		}

		int total = 0;

		for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
			Integer count = entry.getValue();

			if (count == null || count <= 0) {
				continue;
			}

			total += entry.getKey() * count;
		}

		// Negative totals are clamped to 0.
		return Math.max(0, total);
	}

	/**
	 * 返回玩家当前的 spawn_rarity 总 tier 值。
	 */
	public static int getTotalTier(ServerPlayer player) {
		return player == null ? 0 : getTotalTier(player.getUUID());
	}

	/**
	 * 不是返回最高 tier，而是返回总 tier 值。
	 *
	 * 例如：
	 * tier 25 持有 2 个，tier 35 持有 1 个
	 * 返回 85，而不是 35。
	 */
	public static int getHighestTier(UUID playerId) {
		return getTotalTier(playerId);
	}

	/**
	 * A null player yields 0 through the ServerPlayer overload of getTotalTier.
	 */
	public static int getHighestTier(ServerPlayer player) {
		return getTotalTier(player);
	}
}
