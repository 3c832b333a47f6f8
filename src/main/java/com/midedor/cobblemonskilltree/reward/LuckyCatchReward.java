/*
 * Keeps a per-player total catch chance built from every active lucky_catch reward instance and
 * exposes it through getChance. register installs parse once, and parse reads "chance" as a string
 * that parseChance accepts as a literal or a config reference in the range 0.0 to 1.0. update and
 * dispose turn changes in each player's count into deltas of chance times count, and add folds
 * them into the shared ACTIVE_CHANCE map.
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

public final class LuckyCatchReward implements Reward {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "cobblemonskilltree",
            "lucky_catch"
    );

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Summed across instances and counts, so the total can exceed 1.0, e.g. chance 0.6 held twice
     * gives 1.2; only totals above a tiny threshold are stored.
     */
    private static final Map<UUID, Double> ACTIVE_CHANCE = new ConcurrentHashMap<>();

    /**
     * Count this instance last applied for each player, used to compute deltas and to undo
     * everything in dispose.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();
    private final double chance;

    private LuckyCatchReward(double chance) {
        this.chance = chance;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(ID, LuckyCatchReward::parse);
    }

    private static Result<LuckyCatchReward, Problem> parse(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("chance"))
                .andThen(JsonElement::getAsString)
                .andThen(LuckyCatchReward::parseChance);
    }

    private static Result<LuckyCatchReward, Problem> parseChance(String raw) {
        Double chance = resolveChance(raw);

        if (chance == null) {
            return Result.failure(Problem.message(
                    "lucky_catch chance must be a number or valid config reference, got: " + raw
            ));
        }

        // isFinite is needed because NaN fails both range comparisons and would otherwise pass; it
        // also rejects infinities.
        if (!Double.isFinite(chance) || chance < 0.0D || chance > 1.0D) {
            return Result.failure(Problem.message(
                    "lucky_catch chance must be between 0.0 and 1.0"
            ));
        }

        return Result.success(new LuckyCatchReward(chance));
    }

    private static Double resolveChance(String raw) {
        if (raw == null) {
            return null;
        }

        // Config references go to ConfigValueResolver.resolveDouble, and an empty result becomes
        // null, which parseChance reports as a failure.
        if (raw.startsWith("config.")) {
            OptionalDouble resolved = ConfigValueResolver.resolveDouble(raw);

            return resolved.isPresent() ? resolved.getAsDouble() : null;
        }

        try {
            return Double.parseDouble(raw);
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

        UUID uuid = player.getUUID();

        int wantedCount = Math.max(0, context.getCount());
        int currentCount = counts.getOrDefault(uuid, 0);

        if (wantedCount == currentCount) {
            return;
        }

        if (wantedCount == 0) {
            counts.remove(uuid);
        } else {
            counts.put(uuid, wantedCount);
        }

        // Example: chance 0.25 with the count going from 1 to 3 adds 0.5, and a later drop to 0
        // subtracts 0.75.
        add(uuid, chance * (wantedCount - currentCount));
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        counts.forEach((uuid, currentCount) -> add(uuid, -(chance * currentCount)));
        counts.clear();
    }

    private static void add(UUID uuid, double delta) {
        ACTIVE_CHANCE.compute(uuid, (ignored, currentChance) -> {
            double nextChance = (currentChance == null ? 0.0D : currentChance) + delta;
            // Treating anything at or below 1e-12 as zero clears floating-point leftovers; adding
            // 0.1 three times and subtracting 0.3 need not give exactly 0.
            return nextChance <= 0.000000000001D ? null : nextChance;
        });
    }

    public static double getChance(UUID uuid) {
        // A player with no stored entry reads as 0.0.
        return ACTIVE_CHANCE.getOrDefault(uuid, 0.0D);
    }
}
