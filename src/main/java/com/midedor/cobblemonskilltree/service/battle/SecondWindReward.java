/*
 * Turns a configured second_wind skill reward into a per-player chance that callers read through
 * getChance. register hands parse to SkillsAPI, which builds one instance per configured reward.
 * Each instance remembers the count it last applied for each player. Its update and dispose
 * methods push only the difference into one static map shared by every instance, so all configured
 * rewards with this ID add together.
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
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.reward.Reward;
import net.puffish.skillsmod.api.reward.RewardConfigContext;
import net.puffish.skillsmod.api.reward.RewardDisposeContext;
import net.puffish.skillsmod.api.reward.RewardUpdateContext;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class SecondWindReward implements Reward {
    public static final class_2960 ID = class_2960.method_60655("cobblemonskilltree", "second_wind");
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Holds each player's summed chance across all instances. A player with no entry reads as 0.0
     * in getChance.
     */
    private static final Map<UUID, Double> ACTIVE_CHANCE = new ConcurrentHashMap<>();

    private final Map<UUID, Integer> counts = new HashMap<>();
    private final double chance;

    private SecondWindReward(double chance) {
        this.chance = chance;
    }

    public static void register() {
        // compareAndSet lets only the first call register the ID; later or concurrent calls return
        // at once.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        SkillsAPI.registerReward(ID, SecondWindReward::parse);
    }

    /**
     * The chance field is read as a string and then parsed as a double. A missing field, wrong
     * type, unparseable text or a value outside 0.0 to 1.0 each gives a failure Result.
     */
    private static Result<SecondWindReward, Problem> parse(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("chance"))
                .andThen(JsonElement::getAsString)
                .andThen((rawChance) -> {
                    try {
                        double chance = Double.parseDouble(rawChance);
                        // isFinite also rejects NaN and Infinity, which parseDouble accepts; 0.0
                        // and 1.0 themselves pass.
                        if (!Double.isFinite(chance) || chance < 0.0 || chance > 1.0) {
                            return Result.failure(Problem.message("second_wind chance must be between 0.0 and 1.0"));
                        }
                        return Result.success(new SecondWindReward(chance));
                    } catch (NumberFormatException exception) {
                        return Result.failure(Problem.message("second_wind chance must be a number, got: " + rawChance));
                    }
                });
    }

    @Override
    public void update(RewardUpdateContext context) {
        class_3222 player = context.getPlayer();
        UUID playerId = player.method_5667();
        int newCount = context.getCount();
        int oldCount = counts.getOrDefault(playerId, 0);

        if (newCount == oldCount) {
            return;
        }

        counts.put(playerId, newCount);
        // Only the change is added: with chance 0.1, count 0 to 3 adds 0.3, then 3 to 1 adds -0.2,
        // leaving 0.1.
        addChance(playerId, this.chance * (newCount - oldCount));
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Takes back chance times count for each player, so the shared totals keep only what other
        // instances added.
        for (Map.Entry<UUID, Integer> entry : counts.entrySet()) {
            if (entry.getValue() == 0) {
                continue;
            }
            addChance(entry.getKey(), -(this.chance * entry.getValue()));
        }
        counts.clear();
    }

    private static void addChance(UUID playerId, double delta) {
        ACTIVE_CHANCE.compute(playerId, (uuid, oldValue) -> {
            double updated = (oldValue == null ? 0.0 : oldValue) + delta;
            // Remove the entry once the accumulated chance is effectively zero
            if (updated <= 1.0E-12) {
                return null;
            }
            return updated;
        });
    }

    /**
     * The total is not capped: two instances with chance 0.6 at count 1 give 1.2.
     */
    public static double getChance(UUID playerId) {
        return ACTIVE_CHANCE.getOrDefault(playerId, 0.0);
    }
}
