/*
 * Turns skill-tree reward entries into per-player perfect-IV chances kept in static maps that
 * other code reads through the getters. Config parsing builds one instance per reward entry,
 * holding a scope (catch, hatch or a single Pokémon type) and a chance in [0, 1] that is either a
 * literal or resolved from a "config." reference. When the skills framework reports a player's
 * count for an instance, the instance stores that count and adds chance times the change to the
 * shared map for its scope; dispose subtracts whatever the stored counts contributed. Totals from
 * several instances stack, and entries that fall to about zero are removed, so lookups for unknown
 * players return 0.0.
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

public final class PerfectIvReward implements Reward {
    public static final class_2960 CATCH_ID = class_2960.method_60655("cobblemonskilltree", "perfect_iv_catch");
    public static final class_2960 HATCH_ID = class_2960.method_60655("cobblemonskilltree", "perfect_iv_hatch");
    public static final class_2960 TYPE_MASTERY_ID = class_2960.method_60655("cobblemonskilltree", "perfect_iv_type_mastery");
    /**
     * Guards register so the three reward ids are registered with the skills API only on the first
     * call.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Summed catch chance per player, shared by every CATCH instance; a missing entry means 0.
     */
    private static final Map<UUID, Double> CATCH_CHANCE = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> HATCH_CHANCE = new ConcurrentHashMap<>();
    /**
     * Per player, a map from normalized type name to the summed chance of TYPE instances; an inner
     * map is dropped once its last type is removed.
     */
    private static final Map<UUID, Map<String, Double>> TYPE_CHANCE = new ConcurrentHashMap<>();

    private enum Scope { CATCH, HATCH, TYPE }

    private final Scope scope;
    private final double chance;
    private final String pokemonType;
    /**
     * Last count seen per player for this instance, needed to turn the absolute count from update
     * into a delta and to undo the contribution on dispose.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private PerfectIvReward(Scope scope, String pokemonType, double chance) { this.scope = scope; this.pokemonType = pokemonType; this.chance = chance; }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        SkillsAPI.registerReward(CATCH_ID, ctx -> parseGlobal(ctx, Scope.CATCH, "perfect_iv_catch"));
        SkillsAPI.registerReward(HATCH_ID, ctx -> parseGlobal(ctx, Scope.HATCH, "perfect_iv_hatch"));
        SkillsAPI.registerReward(TYPE_MASTERY_ID, PerfectIvReward::parseType);
    }

    /**
     * The label only feeds error messages; chance must be given as a JSON string, which
     * parseChance then turns into a number.
     */
    private static Result<PerfectIvReward, Problem> parseGlobal(RewardConfigContext ctx, Scope scope, String label) {
        return ctx.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(obj -> obj.get("chance").andThen(JsonElement::getAsString)
                        .andThen(raw -> parseChance(scope, null, raw, label)));
    }

    private static Result<PerfectIvReward, Problem> parseType(RewardConfigContext ctx) {
        return ctx.getData().andThen(JsonElement::getAsObject).andThen(obj ->
                obj.get("pokemon_type").andThen(JsonElement::getAsString).andThen(raw -> {
                    // The type is stored in normalized form, which matches getTypeChance
                    // normalizing the queried type the same way.
                    String type = PokemonTypeUtil.normalize(raw);
                    if (!PokemonTypeUtil.isValid(type)) {
                        return Result.failure(Problem.message("perfect_iv_type_mastery pokemon_type must be one of " + PokemonTypeUtil.VALID_TYPES + ", got: " + raw));
                    }
                    return obj.get("chance").andThen(JsonElement::getAsString).andThen(chanceRaw -> parseChance(Scope.TYPE, type, chanceRaw, "perfect_iv_type_mastery"));
                }));
    }

    private static Result<PerfectIvReward, Problem> parseChance(Scope scope, String type, String raw, String label) {
        // A null here covers both unparseable text and an unresolved config reference.
        Double value = resolveDouble(raw);
        if (value == null) {
            return Result.failure(Problem.message(label + " chance must be a number or valid config reference, got: " + raw));
        }
        // NaN and infinities are rejected; the bounds 0.0 and 1.0 themselves are allowed.
        if (!Double.isFinite(value) || value < 0.0D || value > 1.0D) {
            return Result.failure(Problem.message(label + " chance must be between 0.0 and 1.0"));
        }
        return Result.success(new PerfectIvReward(scope, type, value));
    }

    private static Double resolveDouble(String raw) {
        if (raw == null) {
            return null;
        }
        // Strings with the "config." prefix are looked up rather than parsed; an empty lookup
        // becomes null and so a parse failure.
        if (raw.startsWith("config.")) {
            OptionalDouble resolved = ConfigValueResolver.resolveDouble(raw);
            return resolved.isEmpty() ? null : resolved.getAsDouble();
        }
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    @Override
    public void update(RewardUpdateContext ctx) {
        class_3222 player = ctx.getPlayer();
        UUID id = player.method_5667();
        int newCount = ctx.getCount();
        // Example: chance 0.05, stored count 1, new count 3 adds 0.10; a later drop from 3 to 0
        // adds -0.15.
        int oldCount = counts.getOrDefault(id, 0);
        if (newCount == oldCount) {
            return;
        }
        counts.put(id, newCount);
        add(id, chance * (newCount - oldCount));
    }

    @Override
    public void dispose(RewardDisposeContext ctx) {
        // Removes chance times count for each recorded player, so the shared totals lose exactly
        // what this instance added; clearing afterwards keeps a second dispose from subtracting
        // again.
        counts.forEach((id, count) -> add(id, -(chance * count)));
        counts.clear();
    }

    private void add(UUID id, double delta) {
        switch (scope) {
            case CATCH -> addFlat(CATCH_CHANCE, id, delta);
            case HATCH -> addFlat(HATCH_CHANCE, id, delta);
            case TYPE -> addType(id, pokemonType, delta);
        }
    }

    private static void addFlat(Map<UUID, Double> map, UUID id, double delta) {
        map.compute(id, (key, old) -> {
            double next = (old == null ? 0.0D : old) + delta;
            // Values at or below 1e-12 count as zero, so floating leftovers such as 0.1 + 0.2 -
            // 0.3 (about 5.6e-17) or negative totals delete the entry, since returning null from
            // compute removes it.
            if (next <= 0.000000000001D) return null;
            return next;
        });
    }

    private static void addType(UUID id, String type, double delta) {
        TYPE_CHANCE.compute(id, (key, old) -> {
            // The inner map is created on the first add for a player, and returning null at the
            // end removes the outer entry once no type remains.
            Map<String, Double> m = old == null ? new ConcurrentHashMap<>() : old;
            m.compute(type, (t, chanceOld) -> {
                double next = (chanceOld == null ? 0.0D : chanceOld) + delta;
                if (next <= 0.000000000001D) return null;
                return next;
            });
            return m.isEmpty() ? null : m;
        });
    }

    public static double getCatchChance(UUID id) { return CATCH_CHANCE.getOrDefault(id, 0.0D); }
    public static double getHatchChance(UUID id) { return HATCH_CHANCE.getOrDefault(id, 0.0D); }
    public static double getTypeChance(UUID id, String type) {
        Map<String, Double> m = TYPE_CHANCE.get(id);
        // The query is normalized, so callers may pass a type in any form that normalize maps to
        // the stored key.
        return m == null ? 0.0D : m.getOrDefault(PokemonTypeUtil.normalize(type), 0.0D);
    }
}
