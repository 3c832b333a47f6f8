/*
 * Skill-tree reward that keeps, per player, how many granted apricorn_reward instances exist for
 * each tier, so other code can ask via getCount. The skills API builds one instance per definition
 * through parse and create, which read a "tier" string. It then calls update with how many times
 * that instance is granted to a player. Each instance remembers its own per-player count and
 * pushes only the change into the shared ACTIVE_TIERS table. dispose withdraws everything the
 * instance contributed.
 */
package com.midedor.cobblemonskilltree.reward;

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

public final class ApricornReward implements Reward {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "cobblemonskilltree",
            "apricorn_reward"
    );

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Player UUID to tier to count summed over all live instances; zero entries are removed, so a
     * missing key means 0.
     */
    private static final Map<UUID, Map<Integer, Integer>> ACTIVE_TIERS = new ConcurrentHashMap<>();

    private final int tier;
    /**
     * This instance's last-seen count per player; update adds only the difference from it to
     * ACTIVE_TIERS.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private ApricornReward(int tier) {
        this.tier = tier;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(ID, ApricornReward::parse);
    }

    private static Result<ApricornReward, Problem> parse(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("tier")
                        .andThen(JsonElement::getAsString)
                        .andThen(ApricornReward::create));
    }

    private static Result<ApricornReward, Problem> create(String rawTier) {
        int parsedTier;

        try {
            // "3" parses to 3, while "abc" or "2.5" fail here; a parsed 0 or negative value is
            // rejected just below.
            parsedTier = Integer.parseInt(rawTier);
        } catch (NumberFormatException exception) {
            return Result.failure(Problem.message("apricorn_reward tier must be an integer, got: " + rawTier));
        }

        if (parsedTier < 1) {
            return Result.failure(Problem.message("apricorn_reward tier must be >= 1, got: " + parsedTier));
        }

        return Result.success(new ApricornReward(parsedTier));
    }

    @Override
    public void update(RewardUpdateContext ctx) {
        ServerPlayer player = ctx.getPlayer();
        if (player == null) {
            return;
        }

        UUID playerId = player.getUUID();
        // Negative counts from the context are treated as 0.
        int newCount = Math.max(0, ctx.getCount());
        int oldCount = counts.getOrDefault(playerId, 0);

        if (newCount == oldCount) {
            return;
        }

        // Example: a count moving from 1 to 3 adds 2 to this tier's total; moving from 3 to 0
        // subtracts 3 and forgets the player here.
        int delta = newCount - oldCount;

        if (newCount == 0) {
            counts.remove(playerId);
        } else {
            counts.put(playerId, newCount);
        }

        add(playerId, tier, delta);
    }

    @Override
    public void dispose(RewardDisposeContext ctx) {
        // Each player's remembered count is subtracted again, leaving other instances'
        // contributions in ACTIVE_TIERS untouched.
        counts.forEach((playerId, count) -> add(playerId, tier, -count));
        counts.clear();
    }

    private static void add(UUID playerId, int tier, int delta) {
        if (playerId == null || tier < 1 || delta == 0) {
            return;
        }

        ACTIVE_TIERS.compute(playerId, (id, map) -> {
            // The inner map is created on first use; returning null from the outer compute removes
            // the player's entry entirely.
            Map<Integer, Integer> tiers = map == null ? new ConcurrentHashMap<>() : map;

            tiers.compute(tier, (key, oldValue) -> {
                int newValue = (oldValue == null ? 0 : oldValue) + delta;
                // A total that falls to zero or below is removed instead of stored, so getCount
                // reports 0 for it.
                return newValue <= 0 ? null : newValue;
            });

            return tiers.isEmpty() ? null : tiers;
        });
    }

    /**
     * Returns 0 for a null id, a tier below 1, or a player or tier with nothing recorded.
     */
    public static int getCount(UUID playerId, int tier) {
        if (playerId == null || tier < 1) {
            return 0;
        }

        Map<Integer, Integer> map = ACTIVE_TIERS.get(playerId);
        if (map == null) {
            return 0;
        }

        return map.getOrDefault(tier, 0);
    }

    public static int getCount(ServerPlayer player, int tier) {
        if (player == null) {
            return 0;
        }

        return getCount(player.getUUID(), tier);
    }
}
