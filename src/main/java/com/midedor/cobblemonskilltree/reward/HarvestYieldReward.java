/*
 * Tracks, per player, how many active copies of a harvest-and-tier reward are held, so other code
 * can read them through getCount. register installs parse once as the factory for ID, and parse
 * reads the "harvest" and "tier" JSON strings that create validates into an instance. Each
 * instance keeps its own per-player count in counts, and update and dispose turn changes in that
 * count into deltas. add applies those deltas to the shared static ACTIVE_HARVESTS table, keyed by
 * player, then normalized harvest, then tier. Entries that reach zero are pruned at every level,
 * so getCount reads any absent key as 0.
 */
package com.midedor.cobblemonskilltree.reward;

import java.util.HashMap;
import java.util.Locale;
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

public final class HarvestYieldReward implements Reward {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "cobblemonskilltree",
            "harvest_yield_reward"
    );

    /**
     * Makes register install the factory only once, even when it is called repeatedly or from
     * several threads.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Shared by all instances: player UUID to normalized harvest to tier to the summed count from
     * every instance with that harvest and tier; only positive counts are kept.
     */
    private static final Map<UUID, Map<String, Map<Integer, Integer>>> ACTIVE_HARVESTS = new ConcurrentHashMap<>();

    /**
     * Count this instance last applied for each player, so update can compute a delta and dispose
     * can undo exactly this instance's share; players at zero are absent.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private final String harvest;
    private final int tier;

    private HarvestYieldReward(String harvest, int tier) {
        this.harvest = harvest;
        this.tier = tier;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(ID, HarvestYieldReward::parse);
    }

    /**
     * Both fields are required and tier is read as a JSON string, not a number; a missing field or
     * wrong JSON type fails the Result before create runs.
     */
    private static Result<HarvestYieldReward, Problem> parse(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("harvest")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawHarvest -> root.get("tier")
                                .andThen(JsonElement::getAsString)
                                .andThen(rawTier -> create(rawHarvest, rawTier))
                        )
                );
    }

    private static Result<HarvestYieldReward, Problem> create(String rawHarvest, String rawTier) {
        if (rawHarvest == null || rawHarvest.isBlank()) {
            return Result.failure(Problem.message(
                    "harvest_yield_reward harvest must not be empty"
            ));
        }

        // Trimmed and lower-cased so the stored key matches what getCount looks up, e.g. " Berry "
        // and "berry" reach the same entry.
        String harvest = normalizeHarvest(rawHarvest);

        final int tier;
        try {
            tier = Integer.parseInt(rawTier);
        } catch (NumberFormatException exception) {
            return Result.failure(Problem.message(
                    "harvest_yield_reward tier must be an integer, got: " + rawTier
            ));
        }

        // Zero and negative tiers are rejected here; add and getCount also ignore any tier below
        // 1.
        if (tier < 1) {
            return Result.failure(Problem.message(
                    "harvest_yield_reward tier must be >= 1, got: " + tier
            ));
        }

        return Result.success(new HarvestYieldReward(harvest, tier));
    }

    @Override
    public void update(RewardUpdateContext context) {
        ServerPlayer player = context.getPlayer();
        if (player == null) {
            return;
        }

        UUID uuid = player.getUUID();
        // A negative count is clamped to 0, which removes this instance's whole contribution for
        // the player.
        int wantedCount = Math.max(0, context.getCount());
        int currentCount = counts.getOrDefault(uuid, 0);

        if (wantedCount == currentCount) {
            return;
        }

        // Example: counts going from 0 to 3 gives delta 3, and a later drop to 1 gives delta -2,
        // so ACTIVE_HARVESTS always moves by exactly the difference.
        int delta = wantedCount - currentCount;

        if (wantedCount == 0) {
            counts.remove(uuid);
        } else {
            counts.put(uuid, wantedCount);
        }

        add(uuid, harvest, tier, delta);
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Subtracts each player's last applied count, leaving only what other instances
        // contributed.
        counts.forEach((uuid, currentCount) -> add(uuid, harvest, tier, -currentCount));
        counts.clear();
    }

    private static void add(UUID uuid, String harvest, int tier, int delta) {
        if (uuid == null) {
            return;
        }

        if (harvest == null || harvest.isBlank()) {
            return;
        }

        if (tier < 1) {
            return;
        }

        if (delta == 0) {
            return;
        }

        String key = normalizeHarvest(harvest);

        // The nested compute calls create missing levels on demand and return null for empty ones,
        // which removes them; a count at or below zero is dropped instead of stored.
        ACTIVE_HARVESTS.compute(uuid, (ignored, harvests) -> {
            Map<String, Map<Integer, Integer>> nextHarvests =
                    harvests == null ? new ConcurrentHashMap<>() : harvests;

            nextHarvests.compute(key, (ignoredHarvest, tiers) -> {
                Map<Integer, Integer> nextTiers =
                        tiers == null ? new ConcurrentHashMap<>() : tiers;

                nextTiers.compute(tier, (ignoredTier, currentCount) -> {
                    int nextCount = (currentCount == null ? 0 : currentCount) + delta;
                    return nextCount <= 0 ? null : nextCount;
                });

                return nextTiers.isEmpty() ? null : nextTiers;
            });

            return nextHarvests.isEmpty() ? null : nextHarvests;
        });
    }

    public static int getCount(UUID uuid, String harvest, int tier) {
        if (uuid == null) {
            return 0;
        }

        if (harvest == null || harvest.isBlank()) {
            return 0;
        }

        if (tier < 1) {
            return 0;
        }

        Map<String, Map<Integer, Integer>> harvests = ACTIVE_HARVESTS.get(uuid);
        if (harvests == null) {
            return 0;
        }

        // Normalized the same way as at parse time, so lookups ignore case and surrounding
        // whitespace.
        Map<Integer, Integer> tiers = harvests.get(normalizeHarvest(harvest));
        if (tiers == null) {
            return 0;
        }

        return tiers.getOrDefault(tier, 0);
    }

    public static int getCount(ServerPlayer player, String harvest, int tier) {
        if (player == null) {
            return 0;
        }

        return getCount(player.getUUID(), harvest, tier);
    }

    private static String normalizeHarvest(String harvest) {
        return harvest.trim().toLowerCase(Locale.ROOT);
    }
}
