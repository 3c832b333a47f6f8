/*
 * Gives players a chance, earned from skill-tree rewards, that the green thumb effect reads
 * through getChance. The skills API builds one instance per configured "green_thumb" reward and
 * then calls update with how many times each player holds it. Each instance tracks its own counts
 * and adds only the change, chance times the count difference, into a shared per-player total.
 * Dispose takes back whatever the instance still holds, so the total only sums rewards that are
 * live and is not capped here.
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

public final class GreenThumbReward implements Reward {
    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "green_thumb");

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * Summed chance per player across every live instance; an entry is removed once its total is
     * at or near zero.
     */
    private static final Map<UUID, Double> ACTIVE_CHANCE = new ConcurrentHashMap<>();

    /**
     * How many times each player currently holds this instance; only counts above zero are kept.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();
    /**
     * Chance added per held count, already checked to be finite and within 0.0 to 1.0.
     */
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
     * Reads "chance" as a string so it can be a plain number or a "config." reference.
     */
    private static Result<GreenThumbReward, Problem> parse(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("chance"))
                .andThen(JsonElement::getAsString)
                .andThen(GreenThumbReward::parseChance);
    }

    private static Result<GreenThumbReward, Problem> parseChance(String raw) {
        Double value = resolveChance(raw);

        if (value == null) {
            return Result.failure(Problem.message(
                    "green_thumb chance must be a number or valid config reference, got: " + raw
            ));
        }

        // The check is on one instance's chance; several instances or a count above one can still
        // push a player's total past 1.0.
        if (!Double.isFinite(value) || value < 0.0D || value > 1.0D) {
            return Result.failure(Problem.message("green_thumb chance must be between 0.0 and 1.0"));
        }

        return Result.success(new GreenThumbReward(value));
    }

    /**
     * Returns null for text that is not a number and for a "config." reference that does not
     * resolve, and parseChance turns that null into a failure.
     */
    private static Double resolveChance(String raw) {
        if (raw == null) {
            return null;
        }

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

        UUID playerId = player.getUUID();
        // A negative count from the context is read as zero, which takes away the player's whole
        // contribution.
        int newCount = Math.max(0, context.getCount());
        int oldCount = counts.getOrDefault(playerId, 0);

        if (newCount == oldCount) {
            return;
        }

        if (newCount == 0) {
            counts.remove(playerId);
        } else {
            counts.put(playerId, newCount);
        }

        // Only the change is applied: with chance 0.25, going from 1 to 3 counts adds 0.5.
        addChance(playerId, chance * (newCount - oldCount));
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        for (Map.Entry<UUID, Integer> entry : counts.entrySet()) {
            if (entry.getValue() == 0) {
                continue;
            }

            // Takes back each player's full contribution, chance times count, before the counts
            // are cleared.
            addChance(entry.getKey(), -(chance * entry.getValue()));
        }

        counts.clear();
    }

    private static void addChance(UUID playerId, double delta) {
        ACTIVE_CHANCE.compute(playerId, (uuid, oldValue) -> {
            double updated = (oldValue == null ? 0.0D : oldValue) + delta;

            // Treat floating-point leftovers near zero as no chance at all
            if (updated <= 0.000000000001D) {
                return null;
            }

            return updated;
        });
    }

    /**
     * Returns 0.0 for a player with no live reward; a null id throws, because ConcurrentHashMap
     * does not accept null keys.
     */
    public static double getChance(UUID playerId) {
        return ACTIVE_CHANCE.getOrDefault(playerId, 0.0D);
    }
}
