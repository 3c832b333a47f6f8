/*
 * Turns skill-tree reward entries into per-player friendship bonuses. There are two kinds: a
 * global percent, and a flat amount tied to one Pokémon type. register() hooks both parsers into
 * SkillsAPI, and each parsed instance holds one fixed non-negative value. On update, an instance
 * applies value times the change in that player's reward count to the shared static totals. On
 * dispose, it takes back everything it added. The static getters read those summed totals, so
 * several instances of the same kind stack.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.midedor.cobblemonskilltree.config.ConfigValueResolver;
import com.midedor.cobblemonskilltree.util.PokemonTypeUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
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

public final class FriendshipGainReward implements Reward {
    public static final ResourceLocation GLOBAL_ID =
            ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "friendship_gain");

    public static final ResourceLocation TYPE_ID =
            ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "type_friendship_gain_mastery");

    /**
     * Guards register() so the two reward ids are handed to SkillsAPI only once, however many
     * times it is called.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * Summed global percent per player across all instances; add() removes an entry once its total
     * falls to zero or below, so an absent key reads as 0.
     */
    private static final Map<UUID, Integer> GLOBAL_PERCENT = new ConcurrentHashMap<>();

    /**
     * Per player, maps a normalized type name to the summed flat amount; empty inner maps are
     * removed rather than kept.
     */
    private static final Map<UUID, Map<String, Integer>> TYPE_FLAT = new ConcurrentHashMap<>();

    private enum Scope {
        GLOBAL_PERCENT,
        TYPE_FLAT
    }

    /**
     * Count this instance last applied for each player, used to compute the delta on update and to
     * undo everything on dispose.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private final Scope scope;
    private final String pokemonType;
    private final int value;

    private FriendshipGainReward(Scope scope, String pokemonType, int value) {
        this.scope = scope;
        this.pokemonType = pokemonType;
        this.value = value;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(GLOBAL_ID, FriendshipGainReward::parseGlobal);
        SkillsAPI.registerReward(TYPE_ID, FriendshipGainReward::parseType);
    }

    /**
     * Expects an object with a "percent" field read as a string, which may be a plain integer or a
     * "config." reference.
     */
    private static Result<FriendshipGainReward, Problem> parseGlobal(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("percent")
                        .andThen(JsonElement::getAsString)
                        .andThen(raw -> create(Scope.GLOBAL_PERCENT, null, raw, "friendship_gain percent")));
    }

    private static Result<FriendshipGainReward, Problem> parseType(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("pokemon_type")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawType -> {
                            // The type is stored normalized, and getTypeBonus normalizes its
                            // argument the same way, so lookups match regardless of how either
                            // side was written.
                            String normalizedType = PokemonTypeUtil.normalize(rawType);

                            if (!PokemonTypeUtil.isValid(normalizedType)) {
                                return Result.failure(Problem.message(
                                        "type_friendship_gain_mastery pokemon_type must be one of " +
                                                PokemonTypeUtil.VALID_TYPES + ", got: " + rawType
                                ));
                            }

                            return root.get("amount")
                                    .andThen(JsonElement::getAsString)
                                    .andThen(raw -> create(
                                            Scope.TYPE_FLAT,
                                            normalizedType,
                                            raw,
                                            "type_friendship_gain_mastery amount"
                                    ));
                        }));
    }

    private static Result<FriendshipGainReward, Problem> create(
            Scope scope,
            String pokemonType,
            String rawValue,
            String fieldName
    ) {
        // Unresolvable text becomes a failure naming the field; negatives are rejected, while zero
        // passes and later has no effect because add() ignores a zero delta.
        Integer value = resolveInteger(rawValue);

        if (value == null) {
            return Result.failure(Problem.message(
                    fieldName + " must be an integer or valid config reference, got: " + rawValue
            ));
        }

        if (value < 0) {
            return Result.failure(Problem.message(fieldName + " must be >= 0"));
        }

        return Result.success(new FriendshipGainReward(scope, pokemonType, value));
    }

    private static Integer resolveInteger(String raw) {
        if (raw == null) {
            return null;
        }

        // Strings with the "config." prefix go to ConfigValueResolver, and an empty result becomes
        // null. Anything else is parsed as a decimal int, so "12" gives 12 and "12.5" gives null.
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

        UUID playerId = player.getUUID();
        // A negative count from the context is treated as 0, which removes this instance's whole
        // contribution.
        int newCount = Math.max(0, context.getCount());
        int oldCount = counts.getOrDefault(playerId, 0);

        // Nothing to apply when the count has not moved.
        if (newCount == oldCount) {
            return;
        }

        // Example: value 5, old count 1, new count 3 gives difference 2, so 10 is added; a later
        // drop to 0 gives difference -3, subtracting 15 and removing the entry.
        int difference = newCount - oldCount;

        if (newCount == 0) {
            counts.remove(playerId);
        } else {
            counts.put(playerId, newCount);
        }

        add(playerId, value * difference);
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Subtracts each player's full value times count, then clears the counts so any later
        // update starts again from zero.
        counts.forEach((playerId, count) -> add(playerId, -(value * count)));
        counts.clear();
    }

    private void add(UUID playerId, int delta) {
        if (playerId == null || delta == 0) {
            return;
        }

        if (scope == Scope.GLOBAL_PERCENT) {
            // compute keeps the read-modify-write for a key inside one map operation; returning
            // null deletes the entry when the sum is not positive.
            GLOBAL_PERCENT.compute(playerId, (uuid, oldValue) -> {
                int updated = (oldValue == null ? 0 : oldValue) + delta;
                return updated <= 0 ? null : updated;
            });
            return;
        }

        // The inner map is created on first use, and the outer entry is dropped when its last type
        // reaches zero.
        TYPE_FLAT.compute(playerId, (uuid, oldMap) -> {
            Map<String, Integer> map = oldMap == null ? new ConcurrentHashMap<>() : oldMap;

            map.compute(pokemonType, (type, oldValue) -> {
                int updated = (oldValue == null ? 0 : oldValue) + delta;
                return updated <= 0 ? null : updated;
            });

            return map.isEmpty() ? null : map;
        });
    }

    /**
     * Returns 0 for a null id or for a player with no active global bonus.
     */
    public static int getGlobalPercent(UUID playerId) {
        if (playerId == null) {
            return 0;
        }

        return GLOBAL_PERCENT.getOrDefault(playerId, 0);
    }

    public static int getGlobalPercent(ServerPlayer player) {
        return player == null ? 0 : getGlobalPercent(player.getUUID());
    }

    public static int getTypeBonus(UUID playerId, String pokemonType) {
        if (playerId == null) {
            return 0;
        }

        Map<String, Integer> map = TYPE_FLAT.get(playerId);
        if (map == null) {
            return 0;
        }

        // Missing types read as 0.
        return map.getOrDefault(PokemonTypeUtil.normalize(pokemonType), 0);
    }

    /**
     * Bonuses for a dual-typed Pokémon do not add up; only the largest counts. For example, types
     * worth 3 and 5 give 5, and no matching type gives 0.
     */
    public static int getHighestMatchingTypeBonus(UUID playerId, Pokemon pokemon) {
        if (playerId == null || pokemon == null) {
            return 0;
        }

        int highest = 0;

        for (ElementalType type : pokemon.getTypes()) {
            highest = Math.max(
                    highest,
                    getTypeBonus(playerId, type.showdownId())
            );
        }

        return highest;
    }
}
