/*
 * Tracks per-player chances to perfect an IV on capture, on hatch, or for one Pokémon type, and
 * serves three reward kinds from one class told apart by Scope. Parsing accepts the chance as a
 * literal number or as a config reference and requires it to be within 0 to 1. Each instance
 * records its own per-player count and adds chance times the change in count into one of three
 * static tables. Entries that fall to about zero are removed. dispose withdraws the instance's
 * remaining share, and the static getters are what PerfectIvService reads when it rolls.
 */
package com.midedor.cobblemonskilltree.reward;

import com.midedor.cobblemonskilltree.config.ConfigValueResolver;
import com.midedor.cobblemonskilltree.util.PokemonTypeUtil;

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

public final class PerfectIvReward implements Reward {

    public static final ResourceLocation CATCH_ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "perfect_iv_catch");
    public static final ResourceLocation HATCH_ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "perfect_iv_hatch");
    public static final ResourceLocation TYPE_MASTERY_ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "perfect_iv_type_mastery");

    /**
     * Chooses which static table add writes to. TYPE is the only scope that uses pokemonType.
     */
    private enum Scope {
        CATCH,
        HATCH,
        TYPE
    }

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * Values are summed across all active instances and copies, so a player's total here is not
     * capped at 1.0.
     */
    private static final Map<UUID, Double> CATCH_CHANCE = new ConcurrentHashMap<>();
    private static final Map<UUID, Double> HATCH_CHANCE = new ConcurrentHashMap<>();

    /** playerUuid -> pokemonType -> active chance */
    private static final Map<UUID, Map<String, Double>> TYPE_CHANCE = new ConcurrentHashMap<>();

    private final Scope scope;
    private final String pokemonType;
    private final double chance;

    /**
     * Per-player count already applied to the static tables. Zero counts are never stored.
     */
    private final Map<UUID, Integer> counts = new HashMap<>();

    private PerfectIvReward(Scope scope, String pokemonType, double chance) {
        this.scope = scope;
        this.pokemonType = pokemonType;
        this.chance = chance;
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        // Each lambda binds its scope and the reward name used in error messages. pokemonType
        // stays null for the catch and hatch scopes.
        SkillsAPI.registerReward(CATCH_ID, ctx -> parseGlobal(ctx, Scope.CATCH, "perfect_iv_catch"));
        SkillsAPI.registerReward(HATCH_ID, ctx -> parseGlobal(ctx, Scope.HATCH, "perfect_iv_hatch"));
        SkillsAPI.registerReward(TYPE_MASTERY_ID, PerfectIvReward::parseType);
    }

    private static Result<PerfectIvReward, Problem> parseGlobal(RewardConfigContext ctx, Scope scope, String rewardName) {
        return ctx.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(o -> o.get("chance")
                        .andThen(JsonElement::getAsString)
                        .andThen(v -> parseChance(scope, null, v, rewardName)));
    }

    /**
     * The type is normalized and checked before "chance" is read. An invalid type fails even when
     * the chance is valid, and the stored type is always the normalized form.
     */
    private static Result<PerfectIvReward, Problem> parseType(RewardConfigContext ctx) {
        return ctx.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(o -> o.get("pokemon_type")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawType -> {
                            String type = PokemonTypeUtil.normalize(rawType);
                            if (!PokemonTypeUtil.isValid(type)) {
                                return Result.failure(Problem.message(
                                        "perfect_iv_type_mastery pokemon_type must be one of "
                                                + PokemonTypeUtil.VALID_TYPES
                                                + ", got: " + rawType
                                ));
                            }

                            return o.get("chance")
                                    .andThen(JsonElement::getAsString)
                                    .andThen(rawChance -> parseChance(Scope.TYPE, type, rawChance, "perfect_iv_type_mastery"));
                        }));
    }

    private static Result<PerfectIvReward, Problem> parseChance(Scope scope, String pokemonType, String raw, String rewardName) {
        // A null result means the text was neither a parsable number nor a config reference that
        // resolved.
        Double chance = resolveDouble(raw);

        if (chance == null) {
            return Result.failure(Problem.message(rewardName + " chance must be a number or valid config reference, got: " + raw));
        }

        // Range check on the single per-copy chance. Stacked copies can still sum above 1.0 in the
        // tables.
        if (!Double.isFinite(chance) || chance < 0.0D || chance > 1.0D) {
            return Result.failure(Problem.message(rewardName + " chance must be between 0.0 and 1.0"));
        }

        return Result.success(new PerfectIvReward(scope, pokemonType, chance));
    }

    private static Double resolveDouble(String value) {
        if (value == null) {
            return null;
        }

        // Values starting with "config." go only to ConfigValueResolver and are never parsed as
        // literals. Anything else goes to Double.parseDouble, for example "0.25".
        if (value.startsWith("config.")) {
            OptionalDouble resolved = ConfigValueResolver.resolveDouble(value);
            return resolved.isEmpty() ? null : resolved.getAsDouble();
        }

        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    @Override
    public void update(RewardUpdateContext ctx) {
        ServerPlayer player = ctx.getPlayer();
        if (player == null) {
            return;
        }

        UUID uuid = player.getUUID();
        int newCount = Math.max(0, ctx.getCount());
        int oldCount = counts.getOrDefault(uuid, 0);

        if (newCount == oldCount) {
            return;
        }

        if (newCount == 0) {
            counts.remove(uuid);
        } else {
            counts.put(uuid, newCount);
        }

        // The chance scales with the change in count. With a chance of 0.1, going from 1 to 3 adds
        // 0.2, and going from 3 to 0 subtracts 0.3.
        add(uuid, chance * (newCount - oldCount));
    }

    @Override
    public void dispose(RewardDisposeContext ctx) {
        // Subtracts chance times each remaining count, returning this instance's share of every
        // player's total to what it was before it was added.
        counts.forEach((uuid, oldCount) -> add(uuid, -(chance * oldCount)));
        counts.clear();
    }

    private void add(UUID uuid, double delta) {
        switch (scope) {
            case CATCH -> addFlat(CATCH_CHANCE, uuid, delta);
            case HATCH -> addFlat(HATCH_CHANCE, uuid, delta);
            case TYPE -> addType(uuid, pokemonType, delta);
        }
    }

    private static void addFlat(Map<UUID, Double> map, UUID uuid, double delta) {
        map.compute(uuid, (key, old) -> {
            double updated = (old == null ? 0.0D : old) + delta;
            // Repeated floating-point adds and subtractions can leave a tiny positive residue
            // instead of exactly zero. Anything at or below 1e-12 is treated as gone and the entry
            // is removed.
            return updated <= 0.000000000001D ? null : updated;
        });
    }

    private static void addType(UUID uuid, String pokemonType, double delta) {
        // Returning null from the inner compute drops the type, and an empty type map then drops
        // the player. This keeps TYPE_CHANCE free of empty entries.
        TYPE_CHANCE.compute(uuid, (owner, map) -> {
            Map<String, Double> out = map == null ? new ConcurrentHashMap<>() : map;

            out.compute(pokemonType, (type, old) -> {
                double updated = (old == null ? 0.0D : old) + delta;
                return updated <= 0.000000000001D ? null : updated;
            });

            return out.isEmpty() ? null : out;
        });
    }

    public static double getCatchChance(UUID uuid) {
        return CATCH_CHANCE.getOrDefault(uuid, 0.0D);
    }

    public static double getHatchChance(UUID uuid) {
        return HATCH_CHANCE.getOrDefault(uuid, 0.0D);
    }

    public static double getTypeChance(UUID uuid, String pokemonType) {
        Map<String, Double> map = TYPE_CHANCE.get(uuid);
        if (map == null) {
            return 0.0D;
        }

        // The query type is normalized the same way parseType normalized the stored key, so
        // lookups ignore formatting differences.
        return map.getOrDefault(PokemonTypeUtil.normalize(pokemonType), 0.0D);
    }
}
