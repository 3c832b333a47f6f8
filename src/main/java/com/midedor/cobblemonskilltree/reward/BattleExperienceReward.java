/*
 * Skill-tree reward that sums a battle experience bonus percentage per player across all granted
 * instances; BattleExperienceService reads the total through getPercent. Each definition's
 * "percent" string is either a plain integer or a "config." reference, which is resolved through
 * ConfigValueResolver and rounded. update tracks how many times the instance is granted to each
 * player and adds percent times the change to ACTIVE_PERCENT. dispose subtracts all of it again.
 */
package com.midedor.cobblemonskilltree.reward;

import com.midedor.cobblemonskilltree.config.ConfigValueResolver;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;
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

public final class BattleExperienceReward implements Reward {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "cobblemonskilltree",
            "battle_experience"
    );

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Player UUID to total bonus percent over every live instance; totals at or below zero are
     * removed, so absent means 0.
     */
    private static final Map<UUID, Integer> ACTIVE_PERCENT = new ConcurrentHashMap<>();

    private final int percent;
    /**
     * Per-player count this instance has already added to ACTIVE_PERCENT.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private BattleExperienceReward(int percent) {
        this.percent = percent;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(ID, BattleExperienceReward::parse);
    }

    private static Result<BattleExperienceReward, Problem> parse(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("percent")
                        .andThen(JsonElement::getAsString)
                        .andThen(BattleExperienceReward::create));
    }

    private static Result<BattleExperienceReward, Problem> create(String rawPercent) {
        // null here means the value was neither a usable config reference nor a plain integer.
        Integer parsedPercent = resolvePercent(rawPercent);

        if (parsedPercent == null) {
            return Result.failure(Problem.message(
                    "battle_experience percent must be an integer or valid config reference, got: " + rawPercent
            ));
        }

        // Zero is accepted; such an instance never changes the total, because add ignores a zero
        // delta.
        if (parsedPercent < 0) {
            return Result.failure(Problem.message("battle_experience percent must be >= 0"));
        }

        return Result.success(new BattleExperienceReward(parsedPercent));
    }

    private static Integer resolvePercent(String rawPercent) {
        if (rawPercent == null) {
            return null;
        }

        // Values beginning with "config." are looked up; a resolved 12.5 rounds to 13 and 12.4 to
        // 12, while a missing, NaN or infinite value yields null.
        if (rawPercent.startsWith("config.")) {
            OptionalDouble resolved = ConfigValueResolver.resolveDouble(rawPercent);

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
            // Plain values must be whole integers: "10" is accepted and "10.5" fails.
            return Integer.parseInt(rawPercent);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    @Override
    public void update(RewardUpdateContext ctx) {
        ServerPlayer player = ctx.getPlayer();
        if (player == null) {
            return;
        }

        UUID playerId = player.getUUID();
        int newCount = Math.max(0, ctx.getCount());
        int oldCount = counts.getOrDefault(playerId, 0);

        if (newCount == oldCount) {
            return;
        }

        int diff = newCount - oldCount;

        if (newCount == 0) {
            counts.remove(playerId);
        } else {
            counts.put(playerId, newCount);
        }

        // Example: with percent 10, a count moving from 0 to 2 adds 20, and a later move from 2 to
        // 1 subtracts 10.
        add(playerId, percent * diff);
    }

    @Override
    public void dispose(RewardDisposeContext ctx) {
        // Removes percent times count for each player this instance contributed to.
        counts.forEach((playerId, count) -> add(playerId, -(percent * count)));
        counts.clear();
    }

    private static void add(UUID playerId, int delta) {
        if (playerId == null || delta == 0) {
            return;
        }

        ACTIVE_PERCENT.compute(playerId, (id, value) -> {
            int newValue = (value == null ? 0 : value) + delta;
            // A total that reaches zero or below is removed, so getPercent falls back to 0 rather
            // than returning a negative.
            return newValue <= 0 ? null : newValue;
        });
    }

    public static int getPercent(ServerPlayer player) {
        if (player == null) {
            return 0;
        }

        return getPercent(player.getUUID());
    }

    public static int getPercent(UUID playerId) {
        if (playerId == null) {
            return 0;
        }

        return ACTIVE_PERCENT.getOrDefault(playerId, 0);
    }
}
