/*
 * Defines a skills-mod reward type, cobblemonskilltree:cpsa_modifier, that adds value points per
 * granted count to a player's score in the objective cpsa_<modifier>. Parsing checks the modifier
 * name, resolves the value from an integer string or a config. reference, and records each
 * accepted name in a shared set that the cleanup service reads. On the first update for a player
 * and objective, the score is zeroed and rebuilt from the full count. Later updates add value
 * times the change since the stored count. dispose clears the per-instance counts and the shared
 * initialization record.
 */
package com.midedor.cobblemonskilltree.service;

import com.midedor.cobblemonskilltree.config.ConfigValueResolver;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.ScoreAccess;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class CpsaModifierReward implements Reward {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "cpsa_modifier");

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * A modifier name must be one or more lowercase letters, digits or underscores, since it
     * becomes part of the objective name.
     */
    private static final Pattern MODIFIER_PATTERN = Pattern.compile("[a-z0-9_]+");

    /**
     * This set grows with every successfully parsed modifier and nothing in this class removes
     * entries, so it can hold names from configs parsed earlier.
     */
    private static final Set<String> REGISTERED_MODIFIERS = ConcurrentHashMap.newKeySet();

    /**
     * Shared by all instances, it records, per scoreboard and per player, the objective names
     * whose score has already been zeroed. Weak keys let a discarded scoreboard drop out, and the
     * explicit synchronized blocks also guard the nested plain maps.
     */
    private static final Map<
            Scoreboard,
            Map<UUID, Set<String>>
            > INITIALIZED_OBJECTIVES = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Holds the last count this instance applied for each player, used to turn a new count into a
     * delta.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private final String modifier;
    private final String objectiveName;
    private final int value;

    private CpsaModifierReward(String modifier, int value) {
        this.modifier = modifier;
        this.objectiveName = "cpsa_" + modifier;
        this.value = value;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(
                ID,
                CpsaModifierReward::parse
        );
    }

    /**
     * Stops at the first missing or wrongly typed key, and reaches create only after both modifier
     * and value have been read as strings.
     */
    private static Result<CpsaModifierReward, Problem> parse(
            RewardConfigContext context
    ) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root ->
                        root.get("modifier")
                                .andThen(JsonElement::getAsString)
                                .andThen(modifier ->
                                        root.get("value")
                                                .andThen(JsonElement::getAsString)
                                                .andThen(rawValue ->
                                                        create(
                                                                modifier,
                                                                rawValue
                                                        )
                                                )
                                )
                );
    }

    private static Result<CpsaModifierReward, Problem> create(
            String modifier,
            String rawValue
    ) {
        if (
                modifier == null
                        || !MODIFIER_PATTERN.matcher(modifier).matches()
        ) {
            return Result.failure(
                    Problem.message(
                            "Invalid CPSA modifier: "
                                    + modifier
                    )
            );
        }

        Integer value = resolveValue(rawValue);

        if (value == null) {
            return Result.failure(
                    Problem.message(
                            "Invalid or unknown CPSA modifier value: "
                                    + rawValue
                    )
            );
        }

        // Names are recorded only after both checks pass, so a rejected config never adds a name
        // for the cleanup service.
        REGISTERED_MODIFIERS.add(modifier);

        return Result.success(
                new CpsaModifierReward(
                        modifier,
                        value
                )
        );
    }

    /**
     * Returns null for null input, an unresolved config reference or non-integer text. For
     * example, a config reference resolving to 2.5 rounds to 3, while a bare "2.5" fails parseInt
     * and yields null.
     */
    private static Integer resolveValue(String raw) {
        if (raw == null) {
            return null;
        }

        if (raw.startsWith("config.")) {
            OptionalDouble resolved =
                    ConfigValueResolver.resolveDouble(raw);

            if (resolved.isEmpty()) {
                return null;
            }

            return (int) Math.round(
                    resolved.getAsDouble()
            );
        }

        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Worked example with value 5 and an existing objective: the first update at count 2 zeroes
     * the score and adds 10. A later update at count 3 adds 5, and dropping to count 1 adds -10,
     * leaving 5.
     */
    @Override
    public void update(RewardUpdateContext context) {
        ServerPlayer player = context.getPlayer();

        UUID playerId = player.getUUID();
        int newCount = context.getCount();

        // On first initialization the count is stored without diffing, because the score was just
        // set to 0 and must be rebuilt from the full count.
        if (initializeObjective(player, playerId)) {
            counts.put(playerId, newCount);

            if (newCount != 0) {
                addScore(player, this.value * newCount);
            }

            return;
        }

        // Defaults to 0 when this instance has no record. This happens, for example, when another
        // instance with the same modifier already initialized the objective for this player.
        int oldCount = counts.getOrDefault(playerId, 0);

        // An unchanged count skips the scoreboard entirely.
        if (newCount == oldCount) {
            return;
        }

        counts.put(playerId, newCount);

        addScore(
                player,
                this.value * (newCount - oldCount)
        );
    }

    /**
     * Returns true only the first time this objective name is recorded for the player on this
     * scoreboard, and in that case zeroes the score if the objective exists. The set update
     * happens under the lock; the scoreboard write happens outside it.
     */
    private boolean initializeObjective(
            ServerPlayer player,
            UUID playerId
    ) {
        Scoreboard scoreboard =
                player.getScoreboard();

        boolean firstInitialization;

        synchronized (INITIALIZED_OBJECTIVES) {
            Map<UUID, Set<String>> players =
                    INITIALIZED_OBJECTIVES.computeIfAbsent(
                            scoreboard,
                            ignored -> new HashMap<>()
                    );

            Set<String> objectives =
                    players.computeIfAbsent(
                            playerId,
                            ignored -> new HashSet<>()
                    );

            firstInitialization =
                    objectives.add(this.objectiveName);
        }

        if (!firstInitialization) {
            return false;
        }

        Objective objective =
                scoreboard.getObjective(
                        this.objectiveName
                );

        // A missing objective still counts as initialized, so the name stays recorded. Any
        // following addScore call logs its own error and changes nothing.
        if (objective == null) {
            System.err.println(
                    "[Cobblemon Skill Tree] CPSA objective was not found: "
                            + this.objectiveName
            );

            return true;
        }

        ScoreAccess score =
                scoreboard.getOrCreatePlayerScore(
                        player,
                        objective
                );

        score.set(0);

        return true;
    }

    private void addScore(
            ServerPlayer player,
            int amount
    ) {
        // A zero delta returns before the objective lookup.
        if (amount == 0) {
            return;
        }

        Scoreboard scoreboard =
                player.getScoreboard();

        Objective objective =
                scoreboard.getObjective(
                        this.objectiveName
                );

        if (objective == null) {
            System.err.println(
                    "[Cobblemon Skill Tree] CPSA objective was not found: "
                            + this.objectiveName
            );

            return;
        }

        ScoreAccess score =
                scoreboard.getOrCreatePlayerScore(
                        player,
                        objective
                );

        // The amount is a signed delta, so a lower count subtracts points.
        score.add(amount);
    }

    /**
     * Clearing the shared map affects every instance and every player. After any dispose, the next
     * update of each reward re-zeroes its objective and re-adds the full count, overwriting stale
     * per-instance counts.
     */
    @Override
    public void dispose(RewardDisposeContext context) {
        this.counts.clear();

        synchronized (INITIALIZED_OBJECTIVES) {
            INITIALIZED_OBJECTIVES.clear();
        }
    }

    /**
     * Returns an immutable copy taken at call time; names added later are not reflected in it.
     */
    public static Set<String> getRegisteredModifiers() {
        return Set.copyOf(
                REGISTERED_MODIFIERS
        );
    }
}
