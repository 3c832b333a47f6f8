/*
 * Implements three skill-tree reward types that raise IVs on catch: a global percent, a per-stat
 * percent, and a per-type per-stat amount. register hands one parse function per type to
 * SkillsAPI, and each parser validates its JSON and builds an instance bound to one Scope and one
 * value. Each instance remembers the count it last applied for every player. On update or dispose
 * it adds value times the count change to shared static maps keyed by player UUID, and the public
 * getters read those maps. Totals that fall to zero or below are removed at every level, so absent
 * entries read as 0.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.midedor.cobblemonskilltree.config.ConfigValueResolver;
import com.midedor.cobblemonskilltree.util.PokemonTypeUtil;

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

public final class CatchIvGainReward implements Reward {
    /**
     * Each of these reward type ids maps to one parse method in register and to one Scope.
     */
    public static final ResourceLocation GLOBAL_ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "iv_catch_gain");
    public static final ResourceLocation STAT_ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "iv_catch_stat_gain");
    public static final ResourceLocation TYPE_ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "type_iv_catch_gain_mastery");

    /**
     * Canonical stat names that normalizeStat output must match; parsing rejects any other name,
     * so the shared maps only ever use these keys.
     */
    private static final Set<String> VALID_STATS = Set.of(
            "hp",
            "attack",
            "defense",
            "special_attack",
            "special_defense",
            "speed"
    );

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Shared by every instance: the summed global percent per player across all reward instances
     * and their counts.
     */
    private static final Map<UUID, Integer> GLOBAL_PERCENT = new ConcurrentHashMap<>();
    /**
     * Player to canonical stat to summed percent.
     */
    private static final Map<UUID, Map<String, Integer>> STAT_PERCENT = new ConcurrentHashMap<>();
    /**
     * Player to normalized Pokemon type to canonical stat to summed amount.
     */
    private static final Map<UUID, Map<String, Map<String, Integer>>> TYPE_STAT_FLAT = new ConcurrentHashMap<>();

    private enum Scope {GLOBAL_PERCENT, STAT_PERCENT, TYPE_STAT_FLAT}

    /**
     * Count last applied per player by this instance; update needs it to compute deltas, and
     * dispose needs it to undo this instance's share.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();
    private final Scope scope;
    private final String stat;
    private final String pokemonType;
    private final int value;

    private CatchIvGainReward(Scope scope, String stat, String pokemonType, int value) {
        this.scope = scope;
        this.stat = stat;
        this.pokemonType = pokemonType;
        this.value = value;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        SkillsAPI.registerReward(GLOBAL_ID, CatchIvGainReward::parseGlobal);
        SkillsAPI.registerReward(STAT_ID, CatchIvGainReward::parseStat);
        SkillsAPI.registerReward(TYPE_ID, CatchIvGainReward::parseType);
    }

    /**
     * Expects data such as {"percent": "10"}; the value is read as a string so it can be either a
     * number or a config reference.
     */
    private static Result<CatchIvGainReward, Problem> parseGlobal(RewardConfigContext ctx) {
        return ctx.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(json -> json.get("percent")
                        .andThen(JsonElement::getAsString)
                        .andThen(raw -> create(Scope.GLOBAL_PERCENT, null, null, raw, "iv_catch_gain percent")));
    }

    private static Result<CatchIvGainReward, Problem> parseStat(RewardConfigContext ctx) {
        return ctx.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(json -> json.get("stat")
                        .andThen(JsonElement::getAsString)
                        .andThen(stat -> {
                            // Normalizing before the check means inputs such as " Speed " or
                            // "Defence" are accepted.
                            String normalized = normalizeStat(stat);
                            if (!VALID_STATS.contains(normalized)) {
                                return Result.failure(Problem.message(
                                        "iv_catch_stat_gain stat must be one of " + VALID_STATS + ", got: " + stat
                                ));
                            }
                            return json.get("percent")
                                    .andThen(JsonElement::getAsString)
                                    .andThen(raw -> create(Scope.STAT_PERCENT, normalized, null, raw, "iv_catch_stat_gain percent"));
                        }));
    }


    private static Result<CatchIvGainReward, Problem> parseType(RewardConfigContext ctx) {
        return ctx.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(json -> json.get("pokemon_type")
                        .andThen(JsonElement::getAsString)
                        .andThen(pokemonType -> {
                            // The type is validated first, then the stat, then the amount; the
                            // first failure is the one returned.
                            String normalizedType = PokemonTypeUtil.normalize(pokemonType);
                            if (!PokemonTypeUtil.isValid(normalizedType)) {
                                return Result.failure(Problem.message(
                                        "type_iv_catch_gain_mastery pokemon_type must be one of " + PokemonTypeUtil.VALID_TYPES + ", got: " + pokemonType
                                ));
                            }
                            return json.get("stat")
                                    .andThen(JsonElement::getAsString)
                                    .andThen(stat -> {
                                        String normalized = normalizeStat(stat);
                                        if (!VALID_STATS.contains(normalized)) {
                                            return Result.failure(Problem.message(
                                                    "type_iv_catch_gain_mastery stat must be one of " + VALID_STATS + ", got: " + stat
                                            ));
                                        }
                                        return json.get("amount")
                                                .andThen(JsonElement::getAsString)
                                                .andThen(raw -> create(Scope.TYPE_STAT_FLAT, normalized, normalizedType, raw, "type_iv_catch_gain_mastery amount"));
                                    });
                        }));
    }

    private static Result<CatchIvGainReward, Problem> create(Scope scope, String stat, String pokemonType, String raw, String fieldName) {
        // A null result covers both unparseable text and an unresolved config reference; zero
        // passes and gives a reward that adds nothing.
        Integer parsed = resolveInteger(raw);
        if (parsed == null) {
            return Result.failure(Problem.message(fieldName + " must be an integer or valid config reference, got: " + raw));
        }
        if (parsed < 0) {
            return Result.failure(Problem.message(fieldName + " must be >= 0"));
        }
        return Result.success(new CatchIvGainReward(scope, stat, pokemonType, parsed));
    }

    private static Integer resolveInteger(String raw) {
        if (raw == null) {
            return null;
        }
        // A config reference is resolved once here and kept as an int, so this instance keeps the
        // value it had when parsed.
        if (raw.startsWith("config.")) {
            OptionalInt resolved = ConfigValueResolver.resolveInt(raw);
            return resolved.isPresent() ? resolved.getAsInt() : null;
        }
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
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
        // Negative counts are treated as 0, which removes this player's whole contribution.
        int newCount = Math.max(0, context.getCount());
        int oldCount = counts.getOrDefault(playerId, 0);

        if (newCount == oldCount) {
            return;
        }

        // E.g. value 5, old count 1, new count 3 gives delta 2 and adds 10 to the shared total; a
        // later drop to 0 gives delta -3 and subtracts 15.
        int delta = newCount - oldCount;
        if (newCount == 0) {
            counts.remove(playerId);
        } else {
            counts.put(playerId, newCount);
        }

        add(playerId, value * delta);
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Subtracts exactly what this instance had added (value times each player's current
        // count), then clears counts so a later update starts from zero.
        counts.forEach((playerId, count) -> add(playerId, -(value * count)));
        counts.clear();
    }

    /**
     * A zero delta, such as when value is 0, would change nothing, so it returns early.
     */
    private void add(UUID playerId, int delta) {
        if (playerId == null || delta == 0) {
            return;
        }
        switch (scope) {
            case GLOBAL_PERCENT -> addFlat(GLOBAL_PERCENT, playerId, delta);
            case STAT_PERCENT -> addNested(STAT_PERCENT, playerId, stat, delta);
            case TYPE_STAT_FLAT -> addTypeStat(playerId, pokemonType, stat, delta);
        }
    }

    /**
     * Removing a total that reaches 0 or below lets the getters fall back to 0; e.g. 10 plus -10
     * removes the entry.
     */
    private static void addFlat(Map<UUID, Integer> map, UUID playerId, int delta) {
        map.compute(playerId, (ignored, oldValue) -> {
            int next = (oldValue == null ? 0 : oldValue) + delta;
            return next <= 0 ? null : next;
        });
    }

    private static void addNested(Map<UUID, Map<String, Integer>> map, UUID playerId, String key, int delta) {
        if (key == null || key.isBlank()) {
            return;
        }
        // ConcurrentHashMap.compute runs atomically per player, so creating, updating and pruning
        // the inner map happen as one step; the inner map is dropped once its last stat is gone.
        map.compute(playerId, (ignored, oldMap) -> {
            Map<String, Integer> nested = oldMap == null ? new ConcurrentHashMap<>() : oldMap;
            nested.compute(key, (nestedKey, oldValue) -> {
                int next = (oldValue == null ? 0 : oldValue) + delta;
                return next <= 0 ? null : next;
            });
            return nested.isEmpty() ? null : nested;
        });
    }

    private static void addTypeStat(UUID playerId, String pokemonType, String stat, int delta) {
        if (pokemonType == null || stat == null || stat.isBlank()) {
            return;
        }

        // Same pattern three levels deep, with empty stat and type maps pruned on the way back
        // out.
        TYPE_STAT_FLAT.compute(playerId, (ignored, oldTypes) -> {
            Map<String, Map<String, Integer>> types = oldTypes == null ? new ConcurrentHashMap<>() : oldTypes;
            types.compute(pokemonType, (ignoredType, oldStats) -> {
                Map<String, Integer> stats = oldStats == null ? new ConcurrentHashMap<>() : oldStats;
                stats.compute(stat, (ignoredStat, oldValue) -> {
                    int next = (oldValue == null ? 0 : oldValue) + delta;
                    return next <= 0 ? null : next;
                });
                return stats.isEmpty() ? null : stats;
            });
            return types.isEmpty() ? null : types;
        });
    }

    public static int getGlobalPercent(UUID playerId) {
        if (playerId == null) {
            return 0;
        }
        return GLOBAL_PERCENT.getOrDefault(playerId, 0);
    }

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

    public static int getTypeStatBonus(UUID playerId, String pokemonType, String stat) {
        if (playerId == null) {
            return 0;
        }

        Map<String, Map<String, Integer>> types = TYPE_STAT_FLAT.get(playerId);
        if (types == null) {
            return 0;
        }

        // Type and stat are normalized the same way as at parse time, so a lookup with any case or
        // spelling variant finds the stored key.
        Map<String, Integer> stats = types.get(PokemonTypeUtil.normalize(pokemonType));
        if (stats == null) {
            return 0;
        }

        return stats.getOrDefault(normalizeStat(stat), 0);
    }

    /**
     * Takes the highest bonus among the Pokemon's types rather than their sum; e.g. fire 3 and
     * flying 5 for speed gives 5.
     */
    public static int getHighestMatchingTypeStatBonus(UUID playerId, Pokemon pokemon, String stat) {
        if (playerId == null || pokemon == null) {
            return 0;
        }

        int highest = 0;
        for (ElementalType type : pokemon.getTypes()) {
            highest = Math.max(highest, getTypeStatBonus(playerId, type.showdownId(), stat));
        }
        return highest;
    }

    /**
     * Null becomes an empty string, which matches no valid stat, so parsing fails and lookups
     * return 0; the "defence" spellings map to the canonical "defense" names.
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
