/*
 * Keeps a per-player tally of active skill rewards for each mulch and yield tier, and turns that
 * tally into a percentage bonus. SkillsAPI builds one instance per configured reward through parse
 * and create, which check the mulch name and tier. Each instance remembers its own per-player
 * count and pushes only the change into the shared static ACTIVE_MULCHES table through add.
 * dispose takes back everything the instance still holds. getCount and getBonusPercent read that
 * shared table, and the bonus sums each tier's configured percentage times its count.
 */
package com.midedor.cobblemonskilltree.reward;

import com.midedor.cobblemonskilltree.config.ConfigValueResolver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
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

public final class MulchYieldReward implements Reward {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "mulch_yield_reward");

    /**
     * Names are matched after normalizeMulch, so config values with any letter case or with
     * surrounding spaces still match these entries.
     */
    public static final Set<String> VALID_MULCHES = Set.of(
            "mulch_base",
            "coarse_mulch",
            "loamy_mulch",
            "rich_mulch",
            "sandy_mulch",
            "humid_mulch",
            "peat_mulch",
            "growth_mulch",
            "surprise_mulch"
    );

    /**
     * Makes register a no-op after its first call, so the reward type is never registered with
     * SkillsAPI twice.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * playerUuid -> mulchId -> yieldTier -> active owned occurrences
     */
    private static final Map<UUID, Map<String, Map<Integer, Integer>>> ACTIVE_MULCHES = new ConcurrentHashMap<>();

    private final String mulch;
    private final int tier;
    /**
     * Per-player count this instance has already added to ACTIVE_MULCHES. Only nonzero counts are
     * stored, which lets dispose subtract exactly what is still held.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private MulchYieldReward(String mulch, int tier) {
        this.mulch = mulch;
        this.tier = tier;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        SkillsAPI.registerReward(ID, MulchYieldReward::parse);
    }

    /**
     * Both "mulch" and "tier" are read as JSON strings, so the tier is written as "2", not 2. A
     * missing key or a wrong JSON type fails the chain before create runs.
     */
    private static Result<MulchYieldReward, Problem> parse(RewardConfigContext ctx) {
        return ctx.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(o -> o.get("mulch")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawMulch -> o.get("tier")
                                .andThen(JsonElement::getAsString)
                                .andThen(tierString -> create(rawMulch, tierString))));
    }

    private static Result<MulchYieldReward, Problem> create(String rawMulch, String rawTier) {
        if (rawMulch == null || rawMulch.isBlank()) {
            return Result.failure(Problem.message("mulch_yield_reward mulch must not be empty"));
        }

        // Normalizing before the membership check means " Rich_Mulch " is accepted as rich_mulch.
        // The error message still shows the raw input.
        String mulch = normalizeMulch(rawMulch);
        if (!VALID_MULCHES.contains(mulch)) {
            return Result.failure(Problem.message(
                    "mulch_yield_reward mulch must be one of " + VALID_MULCHES + ", got: " + rawMulch));
        }

        int tier;
        try {
            tier = Integer.parseInt(rawTier);
        } catch (NumberFormatException ignored) {
            return Result.failure(Problem.message("mulch_yield_reward tier must be an integer, got: " + rawTier));
        }

        // mulch_base allows tiers 1 to 3 and every other mulch allows 1 to 2, so coarse_mulch with
        // tier 3 is rejected here.
        int maxTier = "mulch_base".equals(mulch) ? 3 : 2;
        if (tier < 1 || tier > maxTier) {
            return Result.failure(Problem.message(
                    "mulch_yield_reward tier for " + mulch + " must be between 1 and " + maxTier + ", got: " + tier));
        }

        return Result.success(new MulchYieldReward(mulch, tier));
    }

    @Override
    public void update(RewardUpdateContext ctx) {
        ServerPlayer player = ctx.getPlayer();
        if (player == null) {
            return;
        }

        UUID uuid = player.getUUID();
        // Negative counts are clamped to 0. A repeated count returns early, so ACTIVE_MULCHES only
        // changes when the count actually moves.
        int newCount = Math.max(0, ctx.getCount());
        int oldCount = counts.getOrDefault(uuid, 0);
        if (newCount == oldCount) {
            return;
        }

        // Only the difference is added: going from 1 to 3 adds 2, and going from 3 to 0 adds -3.
        // Removing a zero entry keeps dispose from subtracting it a second time.
        int delta = newCount - oldCount;
        if (newCount == 0) {
            counts.remove(uuid);
        } else {
            counts.put(uuid, newCount);
        }

        add(uuid, mulch, tier, delta);
    }

    @Override
    public void dispose(RewardDisposeContext ctx) {
        // Withdraws each player's remaining contribution so the shared table holds nothing from
        // this instance once it is gone.
        counts.forEach((uuid, oldCount) -> add(uuid, mulch, tier, -oldCount));
        counts.clear();
    }

    private static void add(UUID uuid, String mulch, int tier, int delta) {
        // A zero delta or an invalid key changes nothing, so it returns before touching the shared
        // map.
        if (uuid == null || mulch == null || mulch.isBlank() || tier < 1 || delta == 0) {
            return;
        }

        String normalized = normalizeMulch(mulch);
        // Nested compute calls update each level under ConcurrentHashMap's per-key compute.
        // Returning null at any level removes that key, so a tier count that falls to zero drops
        // its tier map, then the mulch entry, then the player entry.
        ACTIVE_MULCHES.compute(uuid, (owner, mulchMap) -> {
            Map<String, Map<Integer, Integer>> out = mulchMap == null ? new ConcurrentHashMap<>() : mulchMap;

            out.compute(normalized, (mulchId, tierMap) -> {
                Map<Integer, Integer> outTiers = tierMap == null ? new ConcurrentHashMap<>() : tierMap;

                outTiers.compute(tier, (tierId, old) -> {
                    int updated = (old == null ? 0 : old) + delta;
                    // Counts at or below zero are removed rather than stored: an old count of 2
                    // with a delta of -2 gives 0, which deletes the tier.
                    return updated <= 0 ? null : updated;
                });

                return outTiers.isEmpty() ? null : outTiers;
            });

            return out.isEmpty() ? null : out;
        });
    }

    public static int getCount(ServerPlayer player, String mulch, int tier) {
        return player == null ? 0 : getCount(player.getUUID(), mulch, tier);
    }

    /**
     * Returns 0 for a null player, a tier below 1, or any level missing from the table. The mulch
     * name is normalized the same way add normalized it.
     */
    public static int getCount(UUID uuid, String mulch, int tier) {
        if (uuid == null || mulch == null || tier < 1) {
            return 0;
        }

        Map<String, Map<Integer, Integer>> tiersByMulch = ACTIVE_MULCHES.get(uuid);
        if (tiersByMulch == null) {
            return 0;
        }

        Map<Integer, Integer> tiers = tiersByMulch.get(normalizeMulch(mulch));
        return tiers == null ? 0 : tiers.getOrDefault(tier, 0);
    }

    /**
     * Unknown mulch names return 0 before any lookup.
     */
    public static double getBonusPercent(ServerPlayer player, String mulch) {
        if (player == null || mulch == null) {
            return 0.0D;
        }

        String normalized = normalizeMulch(mulch);
        if (!VALID_MULCHES.contains(normalized)) {
            return 0.0D;
        }

        Map<String, Map<Integer, Integer>> tiersByMulch = ACTIVE_MULCHES.get(player.getUUID());
        if (tiersByMulch == null) {
            return 0.0D;
        }

        Map<Integer, Integer> tiers = tiersByMulch.get(normalized);
        if (tiers == null || tiers.isEmpty()) {
            return 0.0D;
        }

        double total = 0.0D;

        for (Map.Entry<Integer, Integer> tierEntry : tiers.entrySet()) {
            int tier = tierEntry.getKey();
            int count = tierEntry.getValue();

            if (tier < 1 || count <= 0) {
                continue;
            }

            // The config key is built from the mulch and tier, for example
            // config.skills.rich_mulch_yield_chance_2. Tiers with no resolvable value add nothing.
            String key = "config.skills." + normalized + "_yield_chance_" + tier;
            OptionalDouble configured = ConfigValueResolver.resolveDouble(key);

            if (configured.isEmpty()) {
                continue;
            }

            double percent = configured.getAsDouble();
            // NaN, infinite, zero or negative configured percentages are skipped instead of being
            // added.
            if (!Double.isFinite(percent) || percent <= 0.0D) {
                continue;
            }

            // Each copy counts in full. Tier 1 held twice at 5.0 plus tier 2 held once at 10.0
            // gives 20.0, and the total is not capped.
            total += percent * count;
        }

        return total;
    }

    public static boolean isSupportedMulch(String mulch) {
        return mulch != null && VALID_MULCHES.contains(normalizeMulch(mulch));
    }

    private static String normalizeMulch(String mulch) {
        // A null name becomes the empty string, which is in neither VALID_MULCHES nor the shared
        // table.
        return mulch == null ? "" : mulch.trim().toLowerCase(Locale.ROOT);
    }
}
