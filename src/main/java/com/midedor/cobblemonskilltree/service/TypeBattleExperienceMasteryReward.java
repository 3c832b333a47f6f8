/*
 * Skill-tree reward that grants a percentage bonus for one Pokémon type to each player who holds
 * it. It adds that bonus to a static table shared by all instances, which getPercent reads. Each
 * instance remembers its last applied count per player, so update adds only the change and dispose
 * removes exactly what it added. Several instances for the same type stack into one summed entry.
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

public final class TypeBattleExperienceMasteryReward implements Reward {
    public static final class_2960 ID = class_2960.method_60655("cobblemonskilltree", "type_battle_experience_mastery");

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Player UUID to normalized type to summed percent across every instance. Totals at or below
     * zero are removed, so an absent entry means 0.
     */
    private static final Map<UUID, Map<String, Integer>> ACTIVE_BONUSES = new ConcurrentHashMap<>();

    private final String pokemonType;
    private final int percent;
    /**
     * Last count this instance applied for each player, used to compute deltas in update and to
     * undo its contribution in dispose.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private TypeBattleExperienceMasteryReward(String pokemonType, int percent) {
        this.pokemonType = pokemonType;
        this.percent = percent;
    }

    public static void register() {
        if (REGISTERED.compareAndSet(false, true)) {
            SkillsAPI.registerReward(ID, TypeBattleExperienceMasteryReward::parse);
        }
    }

    /**
     * The type is normalized and validated before percent is read. Percent is read as a string so
     * it may be a "config." reference as well as a literal.
     */
    private static Result<TypeBattleExperienceMasteryReward, Problem> parse(RewardConfigContext context) {
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("pokemon_type").andThen(JsonElement::getAsString)
                        .andThen(rawType -> {
                            String type = PokemonTypeUtil.normalize(rawType);
                            if (!PokemonTypeUtil.isValid(type)) {
                                return Result.failure(Problem.message("type_battle_experience_mastery pokemon_type must be one of "
                                        + PokemonTypeUtil.VALID_TYPES + ", got: " + rawType));
                            }
                            return root.get("percent").andThen(JsonElement::getAsString)
                                    .andThen(rawPercent -> create(type, rawPercent));
                        }));
    }

    private static Result<TypeBattleExperienceMasteryReward, Problem> create(String pokemonType, String rawPercent) {
        Integer percent = resolveInteger(rawPercent);
        if (percent == null) {
            return Result.failure(Problem.message("type_battle_experience_mastery percent must be an integer or valid config reference, got: " + rawPercent));
        }
        // Zero is accepted and yields a reward that adds nothing.
        if (percent < 0) {
            return Result.failure(Problem.message("type_battle_experience_mastery percent must be >= 0"));
        }
        return Result.success(new TypeBattleExperienceMasteryReward(pokemonType, percent));
    }

    /**
     * A "config." value is resolved through ConfigValueResolver and rounded, so 12.5 becomes 13.
     * Missing or non-finite values, and literals Integer.parseInt rejects such as "abc", return
     * null and make create fail.
     */
    private static Integer resolveInteger(String raw) {
        if (raw == null) {
            return null;
        }

        if (raw.startsWith("config.")) {
            OptionalDouble value = ConfigValueResolver.resolveDouble(raw);
            if (value.isEmpty()) {
                return null;
            }

            double resolved = value.getAsDouble();
            if (!Double.isFinite(resolved)) {
                return null;
            }
            return (int) Math.round(resolved);
        }

        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    @Override
    public void update(RewardUpdateContext context) {
        class_3222 player = context.getPlayer();
        UUID id = player.method_5667();
        int nextCount = context.getCount();
        int previousCount = counts.getOrDefault(id, 0);
        // An unchanged count returns early, so repeated updates with the same count do not change
        // the shared table.
        if (nextCount == previousCount) {
            return;
        }

        counts.put(id, nextCount);
        // Only the difference is applied: with percent 5 and the count going from 1 to 3, this
        // adds 10, for a total contribution of 15. A lower count gives a negative delta.
        add(id, percent * (nextCount - previousCount));
    }

    @Override
    public void dispose(RewardDisposeContext context) {
        // Subtracts percent times the last count for every tracked player, for example 5 × 3 = 15,
        // then forgets them.
        counts.forEach((id, amount) -> add(id, -(percent * amount)));
        counts.clear();
    }

    /**
     * The outer compute runs per player key in the ConcurrentHashMap and creates the inner map on
     * first use. It drops the player entirely once no type remains.
     */
    private void add(UUID id, int delta) {
        ACTIVE_BONUSES.compute(id, (uuid, map) -> {
            Map<String, Integer> live = map == null ? new ConcurrentHashMap<>() : map;
            live.compute(pokemonType, (type, oldValue) -> {
                int newValue = (oldValue == null ? 0 : oldValue) + delta;
                // Returning null from compute deletes the type, so a bonus never stays stored at
                // zero or below.
                if (newValue <= 0) return null;
                return newValue;
            });
            return live.isEmpty() ? null : live;
        });
    }

    public static int getPercent(UUID id, String pokemonType) {
        Map<String, Integer> map = ACTIVE_BONUSES.get(id);
        if (map == null) {
            return 0;
        }
        // The lookup type is normalized to match the key form stored by parse.
        return map.getOrDefault(PokemonTypeUtil.normalize(pokemonType), 0);
    }
}
