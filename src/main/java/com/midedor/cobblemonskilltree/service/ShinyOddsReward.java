/*
 * Defines two skill rewards that raise a player's shiny chance by a percentage: one applies
 * globally, the other to a single Pokémon type. Other code reads the running totals through
 * getGlobalPercent and getTypePercent. register adds both parsers to SkillsAPI once. Each parser
 * reads percent as a string, either a plain number or a config. reference, and builds an instance
 * tied to an optional type. On update, an instance records each player's count and pushes the
 * change times its percent into the shared static maps; dispose takes back everything it added.
 */
package com.midedor.cobblemonskilltree.service;

import com.midedor.cobblemonskilltree.config.ConfigValueResolver;
import com.midedor.cobblemonskilltree.util.PokemonTypeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;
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

public final class ShinyOddsReward implements Reward {
    public static final class_2960 GLOBAL_ID = class_2960.method_60655("cobblemonskilltree", "shiny_odds");
    public static final class_2960 TYPE_ID = class_2960.method_60655("cobblemonskilltree", "type_shiny_odds");

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Sum of the global percent per player across all instances; an entry is removed once it falls
     * to about zero.
     */
    private static final Map<UUID, Double> GLOBAL_PERCENT = new ConcurrentHashMap<>();
    /**
     * Per player, a map from normalised type to summed percent; an inner map is dropped once it is
     * empty.
     */
    private static final Map<UUID, Map<String, Double>> TYPE_PERCENT = new ConcurrentHashMap<>();

    /**
     * null for the global reward, otherwise a type already normalised and validated by parseType.
     */
    private final String pokemonType;
    private final double percent;
    /**
     * The count this instance has already applied for each player, so update adds only the
     * difference.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private ShinyOddsReward(String pokemonType, double percent) {
        this.pokemonType = pokemonType;
        this.percent = percent;
    }

    public static void register() {
        if (REGISTERED.compareAndSet(false, true)) {
            SkillsAPI.registerReward(GLOBAL_ID, ShinyOddsReward::parseGlobal);
            SkillsAPI.registerReward(TYPE_ID, ShinyOddsReward::parseType);
        }
    }

    private static Result<ShinyOddsReward, Problem> parseGlobal(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("percent").andThen(JsonElement::getAsString))
                .andThen(raw -> parsePercent(null, raw, "shiny_odds"));
    }

    private static Result<ShinyOddsReward, Problem> parseType(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("pokemon_type").andThen(JsonElement::getAsString)
                        .andThen(rawType -> {
                            String type = PokemonTypeUtil.normalize(rawType);
                            if (!PokemonTypeUtil.isValid(type)) {
                                return Result.failure(Problem.message("type_shiny_odds pokemon_type must be one of "
                                        + PokemonTypeUtil.VALID_TYPES + ", got: " + rawType));
                            }
                            // percent is read only after the type has passed validation, so a bad
                            // type is reported first.
                            return root.get("percent").andThen(JsonElement::getAsString)
                                    .andThen(raw -> parsePercent(type, raw, "type_shiny_odds"));
                        }));
    }

    private static Result<ShinyOddsReward, Problem> parsePercent(String type, String raw, String rewardName) {
        // null covers missing text, an unresolved config reference and text that is not a number;
        // all three give the same message.
        Double resolved = resolveDouble(raw);
        if (resolved == null) {
            return Result.failure(Problem.message(rewardName + " percent must be a number or valid config reference, got: " + raw));
        }
        // NaN, the infinities and negative values are rejected, while zero is accepted.
        if (!Double.isFinite(resolved) || resolved < 0.0D) {
            return Result.failure(Problem.message(rewardName + " percent must be a finite number >= 0"));
        }
        return Result.success(new ShinyOddsReward(type, resolved));
    }

    private static Double resolveDouble(String raw) {
        if (raw == null) {
            return null;
        }
        if (raw.startsWith("config.")) {
            OptionalDouble value = ConfigValueResolver.resolveDouble(raw);
            if (value.isEmpty()) {
                return null;
            }
            return value.getAsDouble();
        }
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void update(RewardUpdateContext context) {
        class_3222 player = context.getPlayer();
        UUID id = player.method_5667();
        int nextCount = context.getCount();
        // A player this instance has not seen yet counts as 0.
        int previousCount = counts.getOrDefault(id, 0);
        if (nextCount == previousCount) {
            return;
        }

        counts.put(id, nextCount);
        // For example, with percent 0.5, a count going from 1 to 3 adds 1.0, and a later drop to 2
        // subtracts 0.5.
        add(id, percent * (nextCount - previousCount));
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Subtracts the whole contribution of this instance for each player, so its share of the
        // static totals returns to zero before counts is cleared.
        counts.forEach((id, amount) -> add(id, -(percent * amount)));
        counts.clear();
    }

    private void add(UUID id, double delta) {
        if (pokemonType == null) {
            GLOBAL_PERCENT.compute(id, (key, oldValue) -> {
                double newValue = (oldValue == null ? 0.0D : oldValue) + delta;
                // Returning null from compute removes the key. The 1e-12 tolerance makes sure
                // leftover floating-point error after adding and subtracting drops the entry.
                if (newValue <= 0.000000000001D) return null;
                return Math.max(0.0D, newValue);
            });
            return;
        }

        // The inner map is created, updated and removed when empty inside the outer compute, so
        // these steps happen together for that player's entry.
        TYPE_PERCENT.compute(id, (key, map) -> {
            Map<String, Double> live = map == null ? new ConcurrentHashMap<>() : map;
            live.compute(pokemonType, (type, oldValue) -> {
                double newValue = (oldValue == null ? 0.0D : oldValue) + delta;
                if (newValue <= 0.000000000001D) return null;
                return Math.max(0.0D, newValue);
            });
            return live.isEmpty() ? null : live;
        });
    }

    public static double getGlobalPercent(UUID id) {
        return GLOBAL_PERCENT.getOrDefault(id, 0.0D);
    }

    public static double getTypePercent(UUID id, String type) {
        Map<String, Double> map = TYPE_PERCENT.get(id);
        if (map == null) {
            return 0.0D;
        }
        // The type is normalised the same way as at parse time, so lookups match the stored keys.
        return map.getOrDefault(PokemonTypeUtil.normalize(type), 0.0D);
    }
}
