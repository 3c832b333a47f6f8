/*
 * Lets skill-tree rewards raise how much a player's Pokémon gain in EVs, either across all stats
 * or for one named stat, and keeps the running per-player totals that the EV gain handler reads.
 * The skills API creates one instance per configured reward through the two parsers and then calls
 * update with how many times each player holds it. Each instance records those counts itself and
 * pushes only the change, percent times the count difference, into the shared static totals. On
 * dispose it takes back whatever it still holds, so the totals only reflect rewards that are live.
 */
package com.midedor.cobblemonskilltree.reward;

import com.midedor.cobblemonskilltree.config.ConfigValueResolver;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;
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

public final class EvGainReward implements Reward {
    /**
     * The two reward type ids registered with the skills API: one for the all-stats bonus and one
     * for a single-stat bonus.
     */
    public static final ResourceLocation GLOBAL_ID =
            ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "ev_gain");

    public static final ResourceLocation STAT_ID =
            ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "ev_stat_gain");

    /**
     * The stat names accepted after normalizeStat has run, so the British spellings are also
     * allowed in config.
     */
    private static final Set<String> VALID_STATS = Set.of(
            "hp",
            "attack",
            "defense",
            "special_attack",
            "special_defense",
            "speed"
    );

    /**
     * Lets register run its body only once even if it is called several times or from several
     * threads.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * Summed all-stats percent per player across every live GLOBAL instance; a player with no
     * positive total has no entry.
     */
    private static final Map<UUID, Integer> GLOBAL_PERCENT = new ConcurrentHashMap<>();

    /**
     * Per player, a map from stat name to summed percent across every live STAT instance; the
     * inner map and the outer entry are dropped once they hold nothing positive.
     */
    private static final Map<UUID, Map<String, Integer>> STAT_PERCENT = new ConcurrentHashMap<>();

    private enum Scope {
        GLOBAL,
        STAT
    }

    /**
     * How many times each player currently holds this instance, used to turn a new count into a
     * change; it only holds counts above zero.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private final Scope scope;
    private final String stat;
    /**
     * Percent added per held count, already checked to be zero or more.
     */
    private final int percent;

    private EvGainReward(Scope scope, String stat, int percent) {
        this.scope = scope;
        this.stat = stat;
        this.percent = percent;
    }

    /**
     * Registers both parsers with the skills API, so each "ev_gain" or "ev_stat_gain" reward in
     * the config is built by the matching parser.
     */
    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(GLOBAL_ID, EvGainReward::parseGlobal);
        SkillsAPI.registerReward(STAT_ID, EvGainReward::parseStat);
    }

    /**
     * Reads the "percent" field as a string, so it can be a plain number or a "config." reference,
     * and hands it to create with no stat.
     */
    private static Result<EvGainReward, Problem> parseGlobal(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("percent")
                        .andThen(JsonElement::getAsString)
                        .andThen(raw -> create(Scope.GLOBAL, null, raw, "ev_gain")));
    }

    /**
     * Checks "stat" before "percent", so a bad stat name is reported even when the percent is also
     * wrong.
     */
    private static Result<EvGainReward, Problem> parseStat(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("stat")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawStat -> {
                            // Trims, lower-cases and maps the British spellings, so for example "
                            // Defence" becomes "defense" before the check.
                            String normalizedStat = normalizeStat(rawStat);

                            if (!VALID_STATS.contains(normalizedStat)) {
                                return Result.failure(Problem.message(
                                        "ev_stat_gain stat must be one of " + VALID_STATS + ", got: " + rawStat
                                ));
                            }

                            return root.get("percent")
                                    .andThen(JsonElement::getAsString)
                                    .andThen(raw -> create(Scope.STAT, normalizedStat, raw, "ev_stat_gain"));
                        }));
    }

    /**
     * Fails with a message naming the reward when the value cannot be resolved or is negative;
     * zero is accepted and simply adds nothing.
     */
    private static Result<EvGainReward, Problem> create(Scope scope, String stat, String rawPercent, String rewardName) {
        Integer value = resolvePercent(rawPercent);

        if (value == null) {
            return Result.failure(Problem.message(
                    rewardName + " percent must be an integer or valid config reference, got: " + rawPercent
            ));
        }

        if (value < 0) {
            return Result.failure(Problem.message(rewardName + " percent must be >= 0"));
        }

        return Result.success(new EvGainReward(scope, stat, value));
    }

    /**
     * Returns null for any value it cannot turn into an int, such as "abc" or a "config."
     * reference that does not resolve, and create turns that null into a failure.
     */
    private static Integer resolvePercent(String raw) {
        if (raw == null) {
            return null;
        }

        if (raw.startsWith("config.")) {
            OptionalInt resolved = ConfigValueResolver.resolveInt(raw);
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
        // A negative count from the context is read as zero, which takes the player's whole
        // contribution away.
        int newCount = Math.max(0, context.getCount());
        int oldCount = counts.getOrDefault(playerId, 0);

        if (newCount == oldCount) {
            return;
        }

        int difference = newCount - oldCount;

        // Dropping the entry at zero keeps the map to players who still hold the reward, so
        // dispose has nothing to undo for others.
        if (newCount == 0) {
            counts.remove(playerId);
        } else {
            counts.put(playerId, newCount);
        }

        // Only the change is applied: with percent 10, going from 2 to 3 counts adds 10, and going
        // from 3 to 0 takes 30 away.
        add(playerId, percent * difference);
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Takes back each player's full contribution, percent times count, before the counts are
        // cleared.
        counts.forEach((playerId, count) -> add(playerId, -(percent * count)));
        counts.clear();
    }

    /**
     * Sends the change to the total that matches this instance's scope; a zero change makes no
     * update.
     */
    private void add(UUID playerId, int delta) {
        if (playerId == null || delta == 0) {
            return;
        }

        switch (scope) {
            case GLOBAL -> addFlat(playerId, delta);
            case STAT -> addStat(playerId, stat, delta);
        }
    }

    private static void addFlat(UUID playerId, int delta) {
        GLOBAL_PERCENT.compute(playerId, (uuid, oldValue) -> {
            int updated = (oldValue == null ? 0 : oldValue) + delta;
            // Returning null removes the entry, so a total that falls to zero or below reads back
            // as 0.
            return updated <= 0 ? null : updated;
        });
    }

    private static void addStat(UUID playerId, String stat, int delta) {
        if (stat == null || stat.isBlank()) {
            return;
        }

        STAT_PERCENT.compute(playerId, (uuid, oldMap) -> {
            // The inner map is a ConcurrentHashMap, so getStatPercent can read it while other
            // updates change it.
            Map<String, Integer> map = oldMap == null ? new ConcurrentHashMap<>() : oldMap;

            map.compute(stat, (ignored, oldValue) -> {
                int updated = (oldValue == null ? 0 : oldValue) + delta;
                return updated <= 0 ? null : updated;
            });

            // Removes the player's outer entry once no stat has a positive total left.
            return map.isEmpty() ? null : map;
        });
    }

    /**
     * Returns 0 for a null id or for a player with no live all-stats reward.
     */
    public static int getGlobalPercent(UUID playerId) {
        if (playerId == null) {
            return 0;
        }

        return GLOBAL_PERCENT.getOrDefault(playerId, 0);
    }

    public static int getGlobalPercent(ServerPlayer player) {
        if (player == null) {
            return 0;
        }

        return getGlobalPercent(player.getUUID());
    }

    /**
     * The stat argument is normalized the same way as in config, so "Defence" and "defense" find
     * the same total; a null stat becomes "" and returns 0.
     */
    public static int getStatPercent(UUID playerId, String stat) {
        if (playerId == null) {
            return 0;
        }

        Map<String, Integer> map = STAT_PERCENT.get(playerId);
        if (map == null) {
            return 0;
        }

        return map.getOrDefault(normalizeStat(stat), 0);
    }

    /**
     * Null becomes "", which is not in VALID_STATS and so fails validation.
     */
    private static String normalizeStat(String stat) {
        if (stat == null) {
            return "";
        }

        String normalized = stat.trim().toLowerCase(Locale.ROOT);

        return switch (normalized) {
            case "defence" -> "defense";
            case "special_defence" -> "special_defense";
            default -> normalized;
        };
    }
}
