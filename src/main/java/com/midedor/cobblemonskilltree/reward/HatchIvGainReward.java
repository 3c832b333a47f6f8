/*
 * Keeps per-player hatch IV bonus totals in three shared static tables: a global percent, a
 * per-stat percent, and a flat amount per Pokemon type and stat. register installs one parser for
 * each of the three reward IDs. Each parser validates its JSON fields and then calls create, which
 * resolves the value and fixes the instance's Scope. update and dispose turn changes in a player's
 * count into deltas of value times count, and add sends each delta to the table for that Scope.
 * The public getters read those tables and return 0 for anything absent, and
 * getHighestMatchingTypeStatBonus picks the best type bonus for a given Pokemon.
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

public final class HatchIvGainReward implements Reward {
    public static final ResourceLocation GLOBAL_ID = ResourceLocation.fromNamespaceAndPath(
            "cobblemonskilltree",
            "hatch_iv_gain"
    );

    public static final ResourceLocation STAT_ID = ResourceLocation.fromNamespaceAndPath(
            "cobblemonskilltree",
            "hatch_iv_stat_gain"
    );


    public static final ResourceLocation TYPE_ID = ResourceLocation.fromNamespaceAndPath(
            "cobblemonskilltree",
            "type_hatch_iv_gain_mastery"
    );

    /**
     * Stat keys accepted at parse time, compared after normalizeStat, so "Defence" is accepted as
     * "defense".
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
     * Per player, the sum of value times count over every global-scope instance; only positive
     * totals are kept.
     */
    private static final Map<UUID, Integer> GLOBAL_PERCENT = new ConcurrentHashMap<>();
    /**
     * Player to normalized stat to the summed percent from stat-scope instances.
     */
    private static final Map<UUID, Map<String, Integer>> STAT_PERCENT = new ConcurrentHashMap<>();

    // Map<Player, Map<PokemonType, Map<Stat, FlatBonus>>>
    private static final Map<UUID, Map<String, Map<String, Integer>>> TYPE_STAT_FLAT = new ConcurrentHashMap<>();

    /**
     * Chooses which static table an instance writes to. GLOBAL_PERCENT ignores stat and
     * pokemonType, STAT_PERCENT ignores pokemonType, and unused fields are null.
     */
    private enum Scope {
        GLOBAL_PERCENT,
        STAT_PERCENT,
        TYPE_STAT_FLAT
    }

    /**
     * Count this instance last applied for each player, used to compute deltas in update and to
     * reverse them in dispose.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private final Scope scope;
    private final String stat;
    private final String pokemonType;
    /**
     * Already checked to be non-negative; it is multiplied by the count, so each unit of count
     * adds value once.
     */
    private final int value;

    private HatchIvGainReward(Scope scope, String stat, String pokemonType, int value) {
        this.scope = scope;
        this.stat = stat;
        this.pokemonType = pokemonType;
        this.value = value;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(GLOBAL_ID, HatchIvGainReward::parseGlobal);
        SkillsAPI.registerReward(STAT_ID, HatchIvGainReward::parseStat);
        SkillsAPI.registerReward(TYPE_ID, HatchIvGainReward::parseType);
    }

    /**
     * Reads "percent" as a JSON string so it can hold either a literal integer or a config
     * reference.
     */
    private static Result<HatchIvGainReward, Problem> parseGlobal(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("percent")
                        .andThen(JsonElement::getAsString)
                        .andThen(raw -> create(
                                Scope.GLOBAL_PERCENT,
                                null,
                                null,
                                raw,
                                "hatch_iv_gain percent"
                        ))
                );
    }

    private static Result<HatchIvGainReward, Problem> parseStat(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("stat")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawStat -> {
                            // The stat is checked before "percent" is read, so an invalid stat is
                            // reported even when percent is also wrong or absent.
                            String normalizedStat = normalizeStat(rawStat);

                            if (!VALID_STATS.contains(normalizedStat)) {
                                return Result.failure(Problem.message(
                                        "hatch_iv_stat_gain stat must be one of "
                                                + VALID_STATS
                                                + ", got: "
                                                + rawStat
                                ));
                            }

                            return root.get("percent")
                                    .andThen(JsonElement::getAsString)
                                    .andThen(raw -> create(
                                            Scope.STAT_PERCENT,
                                            normalizedStat,
                                            null,
                                            raw,
                                            "hatch_iv_stat_gain percent"
                                    ));
                        })
                );
    }

    private static Result<HatchIvGainReward, Problem> parseType(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("pokemon_type")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawType -> {
                            // The type is normalized by PokemonTypeUtil and checked against its
                            // list, and this normalized form is both what gets stored and what
                            // getTypeStatBonus looks up.
                            String normalizedType = PokemonTypeUtil.normalize(rawType);

                            if (!PokemonTypeUtil.isValid(normalizedType)) {
                                return Result.failure(Problem.message(
                                        "type_hatch_iv_gain_mastery pokemon_type must be one of "
                                                + PokemonTypeUtil.VALID_TYPES
                                                + ", got: "
                                                + rawType
                                ));
                            }

                            return root.get("stat")
                                    .andThen(JsonElement::getAsString)
                                    .andThen(rawStat -> {
                                        String normalizedStat = normalizeStat(rawStat);

                                        if (!VALID_STATS.contains(normalizedStat)) {
                                            return Result.failure(Problem.message(
                                                    "type_hatch_iv_gain_mastery stat must be one of "
                                                            + VALID_STATS
                                                            + ", got: "
                                                            + rawStat
                                            ));
                                        }

                                        // This scope reads "amount" instead of "percent" and
                                        // stores it as a flat value per type and stat.
                                        return root.get("amount")
                                                .andThen(JsonElement::getAsString)
                                                .andThen(raw -> create(
                                                        Scope.TYPE_STAT_FLAT,
                                                        normalizedStat,
                                                        normalizedType,
                                                        raw,
                                                        "type_hatch_iv_gain_mastery amount"
                                                ));
                                    });
                        })
                );
    }


    private static Result<HatchIvGainReward, Problem> create(
            Scope scope,
            String stat,
            String pokemonType,
            String raw,
            String fieldName
    ) {
        // A null result covers both an unparsable literal and a config reference that does not
        // resolve, and both produce the same failure message.
        Integer value = resolveInteger(raw);

        if (value == null) {
            return Result.failure(Problem.message(
                    fieldName
                            + " must be an integer or valid config reference, got: "
                            + raw
            ));
        }

        // Zero is allowed; such an instance always hands add a delta of 0 and so never writes to
        // any table.
        if (value < 0) {
            return Result.failure(Problem.message(
                    fieldName + " must be >= 0"
            ));
        }

        return Result.success(new HatchIvGainReward(scope, stat, pokemonType, value));
    }

    private static Integer resolveInteger(String raw) {
        if (raw == null) {
            return null;
        }

        // Strings with the "config." prefix are never parsed as literals; they go to
        // ConfigValueResolver.resolveInt, and an empty OptionalInt becomes null.
        if (raw.startsWith("config.")) {
            OptionalInt resolved = ConfigValueResolver.resolveInt(raw);

            return resolved.isPresent() ? resolved.getAsInt() : null;
        }

        try {
            return Integer.parseInt(raw);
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

        int delta = wantedCount - currentCount;

        if (wantedCount == 0) {
            counts.remove(uuid);
        } else {
            counts.put(uuid, wantedCount);
        }

        // The delta is scaled by value here. Example: value 5 with the count going from 0 to 2
        // adds 10, and a drop to 1 then adds -5.
        add(uuid, value * delta);
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Removes this instance's full contribution, value times the last applied count, from
        // whichever table its Scope targets.
        counts.forEach((uuid, currentCount) -> add(uuid, -(value * currentCount)));
        counts.clear();
    }

    private void add(UUID uuid, int delta) {
        if (uuid == null || delta == 0) {
            return;
        }

        // The switch covers every Scope constant, so each non-zero delta lands in exactly one
        // table.
        switch (scope) {
            case GLOBAL_PERCENT -> addFlat(GLOBAL_PERCENT, uuid, delta);
            case STAT_PERCENT -> addNested(STAT_PERCENT, uuid, stat, delta);
            case TYPE_STAT_FLAT -> addTypeStat(uuid, pokemonType, stat, delta);
        }
    }

    /**
     * A missing entry starts from 0, and a total at or below zero returns null, which removes the
     * key.
     */
    private static void addFlat(Map<UUID, Integer> map, UUID uuid, int delta) {
        map.compute(uuid, (ignored, currentValue) -> {
            int nextValue = (currentValue == null ? 0 : currentValue) + delta;
            return nextValue <= 0 ? null : nextValue;
        });
    }

    private static void addNested(Map<UUID, Map<String, Integer>> outer, UUID uuid, String key, int delta) {
        // Blank keys are skipped, so nothing is ever stored under the empty string that
        // normalizeStat returns for null.
        if (key == null || key.isBlank()) {
            return;
        }

        // The inner map is created on demand and dropped when its last key is removed, so no empty
        // per-player map remains.
        outer.compute(uuid, (ignored, innerMap) -> {
            Map<String, Integer> nextInnerMap = innerMap == null
                    ? new ConcurrentHashMap<>()
                    : innerMap;

            nextInnerMap.compute(key, (ignoredKey, currentValue) -> {
                int nextValue = (currentValue == null ? 0 : currentValue) + delta;
                return nextValue <= 0 ? null : nextValue;
            });

            return nextInnerMap.isEmpty() ? null : nextInnerMap;
        });
    }


    private static void addTypeStat(UUID uuid, String pokemonType, String stat, int delta) {
        if (pokemonType == null || stat == null || stat.isBlank()) {
            return;
        }

        // Same remove-when-empty pattern as addNested, one level deeper: player, then type, then
        // stat.
        TYPE_STAT_FLAT.compute(uuid, (ignoredUuid, typeMap) -> {
            Map<String, Map<String, Integer>> nextTypeMap = typeMap == null
                    ? new ConcurrentHashMap<>()
                    : typeMap;

            nextTypeMap.compute(pokemonType, (ignoredType, statMap) -> {
                Map<String, Integer> nextStatMap = statMap == null
                        ? new ConcurrentHashMap<>()
                        : statMap;

                nextStatMap.compute(stat, (ignoredStat, currentValue) -> {
                    int nextValue = (currentValue == null ? 0 : currentValue) + delta;
                    return nextValue <= 0 ? null : nextValue;
                });

                return nextStatMap.isEmpty() ? null : nextStatMap;
            });

            return nextTypeMap.isEmpty() ? null : nextTypeMap;
        });
    }

    public static int getGlobalPercent(UUID uuid) {
        if (uuid == null) {
            return 0;
        }

        return GLOBAL_PERCENT.getOrDefault(uuid, 0);
    }

    public static int getStatPercent(UUID uuid, String stat) {
        if (uuid == null) {
            return 0;
        }

        Map<String, Integer> map = STAT_PERCENT.get(uuid);
        if (map == null) {
            return 0;
        }

        // The stat argument is normalized like the stored keys, so "Defence" and " defense " read
        // the same entry.
        return map.getOrDefault(normalizeStat(stat), 0);
    }


    public static int getTypeStatBonus(UUID uuid, String pokemonType, String stat) {
        if (uuid == null) {
            return 0;
        }

        Map<String, Map<String, Integer>> typeMap = TYPE_STAT_FLAT.get(uuid);
        if (typeMap == null) {
            return 0;
        }

        // Type names are normalized with PokemonTypeUtil before lookup so they match the keys
        // written through parseType.
        Map<String, Integer> statMap = typeMap.get(PokemonTypeUtil.normalize(pokemonType));
        if (statMap == null) {
            return 0;
        }

        return statMap.getOrDefault(normalizeStat(stat), 0);
    }

    public static int getHighestMatchingTypeStatBonus(UUID uuid, Pokemon pokemon, String stat) {
        if (uuid == null || pokemon == null) {
            return 0;
        }

        // The bonuses for a Pokemon's types are not summed; the largest one wins. Example: fire
        // speed 3 and flying speed 5 on a fire and flying Pokemon gives 5. Starting at 0 means a
        // Pokemon with no matching entry yields 0.
        int best = 0;

        for (ElementalType type : pokemon.getTypes()) {
            best = Math.max(
                    best,
                    getTypeStatBonus(uuid, type.showdownId(), stat)
            );
        }

        return best;
    }


    private static String normalizeStat(String stat) {
        if (stat == null) {
            return "";
        }

        String normalized = stat
                .trim()
                .toLowerCase(Locale.ROOT);

        // Maps the British spellings onto the keys in VALID_STATS; any other input passes through
        // unchanged after trimming and lower-casing.
        return switch (normalized) {
            case "defence" -> "defense";
            case "special_defence" -> "special_defense";
            default -> normalized;
        };
    }
}
