/*
 * Defines two skill-tree rewards, a global one and one tied to a single Pokémon type, that each
 * add a fixed percent to a player's minimum catch chance for every time the reward is granted.
 * Each instance remembers the count it last applied per player, and pushes only the change
 * (percent × count delta) into two static maps keyed by player UUID. The static getters read those
 * maps for the capture service. register() must run once so the skills API can build instances
 * from JSON through parseGlobal and parseType.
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

public final class CatchRateMinimumReward implements Reward {
    /**
     * Config for this id needs only a string "percent"; the type id below also needs a
     * "pokemon_type" string.
     */
    public static final ResourceLocation GLOBAL_ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "catch_rate_minimum");
    public static final ResourceLocation TYPE_ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "type_catch_rate_minimum_mastery");

    /**
     * Makes register() a one-time action, so repeated or concurrent calls never register the
     * reward ids twice.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Sum of all global instances' contributions per player; add() drops the key when the sum
     * reaches zero or less.
     */
    private static final Map<UUID, Integer> GLOBAL_PERCENT = new ConcurrentHashMap<>();
    /**
     * Per player, a map from normalized type name to that type's summed percent; add() removes the
     * inner map once it is empty.
     */
    private static final Map<UUID, Map<String, Integer>> TYPE_PERCENT = new ConcurrentHashMap<>();

    /**
     * Null marks the global reward, and add() uses this to choose between the two static maps.
     */
    private final String pokemonType;
    private final int percent;
    /**
     * Count this instance last applied per player, so update() can apply only the difference and
     * dispose() can take back exactly what was added; players at zero have no entry.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private CatchRateMinimumReward(String pokemonType, int percent) {
        this.pokemonType = pokemonType;
        this.percent = percent;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerReward(GLOBAL_ID, CatchRateMinimumReward::parseGlobal);
        SkillsAPI.registerReward(TYPE_ID, CatchRateMinimumReward::parseType);
    }

    private static Result<CatchRateMinimumReward, Problem> parseGlobal(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(rootObject -> rootObject.get("percent")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawPercent -> create(null, rawPercent, "catch_rate_minimum")));
    }

    private static Result<CatchRateMinimumReward, Problem> parseType(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(rootObject -> rootObject.get("pokemon_type")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawType -> {
                            // Normalizing here makes the stored key match getTypePercent, which
                            // normalizes its argument the same way before lookup.
                            String pokemonType = PokemonTypeUtil.normalize(rawType);
                            if (!PokemonTypeUtil.isValid(pokemonType)) {
                                return Result.failure(Problem.message(
                                        "type_catch_rate_minimum_mastery pokemon_type must be one of "
                                                + PokemonTypeUtil.VALID_TYPES + ", got: " + rawType
                                ));
                            }

                            // Percent is read only after the type passes validation, so a bad type
                            // is reported before a bad percent.
                            return rootObject.get("percent")
                                    .andThen(JsonElement::getAsString)
                                    .andThen(rawPercent -> create(pokemonType, rawPercent, "type_catch_rate_minimum_mastery"));
                        })
                );
    }

    private static Result<CatchRateMinimumReward, Problem> create(String pokemonType, String rawPercent, String rewardName) {
        // Null means the text could not be turned into an integer; zero is allowed and there is no
        // upper bound, since the capture service caps the total at 100.
        Integer parsedPercent = resolvePercent(rawPercent);
        if (parsedPercent == null) {
            return Result.failure(Problem.message(
                    rewardName + " percent must be an integer or valid config reference, got: " + rawPercent
            ));
        }

        if (parsedPercent < 0) {
            return Result.failure(Problem.message(rewardName + " percent must be >= 0"));
        }

        return Result.success(new CatchRateMinimumReward(pokemonType, parsedPercent));
    }

    private static Integer resolvePercent(String raw) {
        if (raw == null) {
            return null;
        }

        // A "config." reference is looked up through ConfigValueResolver and fails if nothing
        // resolves; any other text must be a plain integer, so "15" works but "15.5" or "15%"
        // fails.
        if (raw.startsWith("config.")) {
            OptionalInt resolved = ConfigValueResolver.resolveInt(raw);
            return resolved.isPresent() ? resolved.getAsInt() : null;
        }

        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ex) {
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
        // A negative count from the context is treated as zero, which removes this instance's
        // whole contribution.
        int newCount = Math.max(0, context.getCount());
        int oldCount = counts.getOrDefault(playerId, 0);

        if (newCount == oldCount) {
            return;
        }

        // Example with percent 10: going from count 1 to 3 gives diff 2 and adds 20; dropping from
        // 3 to 0 gives diff -3, subtracts 30 and removes the entry.
        int diff = newCount - oldCount;
        if (newCount == 0) {
            counts.remove(playerId);
        } else {
            counts.put(playerId, newCount);
        }

        add(playerId, percent * diff);
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Each stored count is undone in full before the map is cleared, leaving the shared totals
        // without this instance's share.
        counts.forEach((playerId, count) -> add(playerId, -(percent * count)));
        counts.clear();
    }

    private void add(UUID playerId, int percentDiff) {
        if (playerId == null || percentDiff == 0) {
            return;
        }

        if (pokemonType == null) {
            GLOBAL_PERCENT.compute(playerId, (ignored, oldValue) -> {
                int value = oldValue == null ? 0 : oldValue;
                value += percentDiff;
                // Returning null from compute removes the key, so a total of zero or below is
                // never stored and reads back as 0.
                return value <= 0 ? null : value;
            });
            return;
        }

        TYPE_PERCENT.compute(playerId, (ignored, oldMap) -> {
            // The inner map is created on first use and kept only while it holds at least one
            // type.
            Map<String, Integer> map = oldMap == null ? new ConcurrentHashMap<>() : oldMap;
            map.compute(pokemonType, (ignoredType, oldValue) -> {
                int value = oldValue == null ? 0 : oldValue;
                value += percentDiff;
                return value <= 0 ? null : value;
            });
            return map.isEmpty() ? null : map;
        });
    }

    public static int getGlobalPercent(UUID playerId) {
        if (playerId == null) {
            return 0;
        }

        return GLOBAL_PERCENT.getOrDefault(playerId, 0);
    }

    public static int getGlobalPercent(ServerPlayer player) {
        if (player == null) {
            return 0;
        }

        return getGlobalPercent(player.getUUID());
    }

    public static int getTypePercent(UUID playerId, String pokemonType) {
        if (playerId == null) {
            return 0;
        }

        Map<String, Integer> playerTypes = TYPE_PERCENT.get(playerId);
        if (playerTypes == null) {
            return 0;
        }

        // Unknown players or types yield 0.
        return playerTypes.getOrDefault(PokemonTypeUtil.normalize(pokemonType), 0);
    }

    /**
     * Takes the largest bonus among the Pokémon's types rather than their sum; for example, fire
     * at 10 and flying at 25 gives 25 for a fire/flying Pokémon.
     */
    public static int getHighestMatchingTypePercent(UUID playerId, Pokemon pokemon) {
        if (playerId == null || pokemon == null) {
            return 0;
        }

        int best = 0;

        for (ElementalType type : pokemon.getTypes()) {
            best = Math.max(best, getTypePercent(playerId, type.showdownId()));
        }

        return best;
    }

    /**
     * Global plus best-matching type, not clamped here.
     */
    public static int getTotalPercent(ServerPlayer player, Pokemon pokemon) {
        if (player == null) {
            return 0;
        }

        return getGlobalPercent(player) + getHighestMatchingTypePercent(player.getUUID(), pokemon);
    }
}
