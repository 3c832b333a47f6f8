/*
 * Skill-tree reward that marks which players have Treasure Hunter active. register adds parse to
 * the skills API once. Each parsed instance keeps its own per-player count, and update and dispose
 * push only the change in that count into the shared ACTIVE_COUNTS, which isActive reads. Several
 * instances granting the same player therefore add up, and disposing one leaves the other
 * instances' share in place.
 */
package com.midedor.cobblemonskilltree.service.battle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class TreasureHunterReward implements Reward {
    public static final class_2960 ID = class_2960.method_60655("cobblemonskilltree", "treasure_hunter");
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Holds the total across all instances for each player; compute removes an entry once it
     * reaches zero or below, so only positive totals remain.
     */
    private static final Map<UUID, Integer> ACTIVE_COUNTS = new ConcurrentHashMap<>();

    private final Map<UUID, Integer> counts = new HashMap<>();

    private TreasureHunterReward() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        SkillsAPI.registerReward(ID, TreasureHunterReward::parse);
    }

    private static Result<TreasureHunterReward, Problem> parse(RewardConfigContext context) {
        return Result.success(new TreasureHunterReward());
    }

    @Override
    public void update(RewardUpdateContext context) {
        class_3222 player = context.getPlayer();
        UUID playerId = player.method_5667();
        int newCount = context.getCount();
        // Only the difference from the last seen count is applied: going from 0 to 2 adds 2, then
        // going from 2 to 1 subtracts 1, leaving this instance's share at 1.
        int oldCount = counts.getOrDefault(playerId, 0);

        if (newCount == oldCount) {
            return;
        }

        counts.put(playerId, newCount);
        addActiveCount(playerId, newCount - oldCount);
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Withdrawing each stored count undoes exactly what this instance contributed before its
        // own map is cleared.
        for (Map.Entry<UUID, Integer> entry : counts.entrySet()) {
            if (entry.getValue() == 0) {
                continue;
            }
            addActiveCount(entry.getKey(), -entry.getValue());
        }
        counts.clear();
    }

    private static void addActiveCount(UUID playerId, int delta) {
        ACTIVE_COUNTS.compute(playerId, (uuid, oldValue) -> {
            int updated = (oldValue == null ? 0 : oldValue) + delta;
            return updated <= 0 ? null : updated;
        });
    }

    public static boolean isActive(UUID playerId) {
        return ACTIVE_COUNTS.getOrDefault(playerId, 0) > 0;
    }
}
