/*
 * Defines the green_thumb skill reward, which turns a configured chance into a per-player total
 * that other code reads through getChance. register hands parse to SkillsAPI as the factory for
 * ID, and each parsed instance tracks the count it last applied per player. update pushes only the
 * change in count into the static ACTIVE_CHANCE map, so several instances add their shares into
 * one sum. dispose withdraws this instance's whole share.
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

public final class GreenThumbReward implements Reward {

    public static final class_2960 ID =
            class_2960.method_60655("cobblemonskilltree", "green_thumb");

    /**
     * Makes register idempotent: only the first call reaches SkillsAPI.registerReward, and later
     * calls return early.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Shared by every instance and summed per player; a missing entry means a chance of 0.0.
     */
    private static final Map<UUID, Double> ACTIVE_CHANCE = new ConcurrentHashMap<>();

    /**
     * The count this instance last applied for each player, used both to compute deltas and to
     * undo them in dispose.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();
    private final double chance;

    private GreenThumbReward(double chance) {
        this.chance = chance;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(ID, GreenThumbReward::parse);
    }

    /**
     * The chance must be given as a string. For example, "0.25" yields an instance, while "1.5",
     * "NaN" and "Infinity" fail the range check. A non-numeric value such as "abc" throws
     * NumberFormatException, which becomes a failure that names the value.
     */
    private static Result<GreenThumbReward, Problem> parse(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(object -> object.get("chance"))
                .andThen(JsonElement::getAsString)
                .andThen(value -> {
                    try {
                        double parsed = Double.parseDouble(value);

                        if (!Double.isFinite(parsed) || parsed < 0.0 || parsed > 1.0) {
                            return Result.failure(
                                    Problem.message("green_thumb chance must be between 0.0 and 1.0")
                            );
                        }

                        return Result.success(new GreenThumbReward(parsed));
                    } catch (NumberFormatException exception) {
                        return Result.failure(
                                Problem.message("green_thumb chance must be a number, got: " + value)
                        );
                    }
                });
    }

    @Override
    public void update(RewardUpdateContext context) {
        class_3222 player = context.getPlayer();
        final UUID playerId = player.method_5667();
        int newCount = context.getCount();
        int oldCount = counts.getOrDefault(playerId, 0);

        // An unchanged count would add zero, so the map is left alone.
        if (newCount == oldCount) {
            return;
        }

        counts.put(playerId, newCount);
        // Only the difference is applied. With chance 0.05, a count going from 0 to 3 adds 0.15,
        // and a later drop from 3 to 1 adds -0.10, leaving 0.05 from this instance.
        addChance(playerId, chance * (newCount - oldCount));
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        for (Map.Entry<UUID, Integer> entry : counts.entrySet()) {
            final UUID playerId = entry.getKey();
            int count = entry.getValue();

            // A zero count never contributed anything, so there is nothing to withdraw.
            if (count == 0) {
                continue;
            }

            // Subtracting chance times the last count cancels the sum of every delta that update
            // added for this player.
            addChance(playerId, -(chance * count));
        }

        // Clearing stops a second dispose from subtracting the same share again.
        counts.clear();
    }

    private static void addChance(UUID playerId, double delta) {
        ACTIVE_CHANCE.compute(playerId, (uuid, oldValue) -> {
            double updated = (oldValue == null ? 0.0 : oldValue) + delta;
            // Adding and subtracting doubles can leave a tiny residue instead of exactly 0. Any
            // total at or below 1e-12, negatives included, removes the entry, so getChance falls
            // back to 0.0.
            if (updated <= 0.000_000_000_001) {
                return null;
            }
            return updated;
        });
    }

    public static double getChance(UUID playerId) {
        return ACTIVE_CHANCE.getOrDefault(playerId, 0.0);
    }
}
