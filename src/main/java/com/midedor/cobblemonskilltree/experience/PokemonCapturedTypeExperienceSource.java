/*
 * Awards a flat amount of skill-tree experience when a player captures a Pokémon of a configured
 * type. parse turns each config entry into an instance with a normalized type and the raw
 * experience string, and it rejects unknown types and values that don't resolve to a non-negative
 * integer. trigger, called from the capture listener, passes SkillsAPI.updateExperienceSources a
 * callback that gives the resolved amount only to instances whose type matches the captured
 * Pokémon.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.pokemon.Pokemon;
import com.midedor.cobblemonskilltree.config.ExperienceValueResolver;
import com.midedor.cobblemonskilltree.util.PokemonTypeUtil;

import java.util.OptionalInt;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.experience.source.ExperienceSource;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceConfigContext;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceDisposeContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

/**
 * 指定タイプのポケモンを捕獲したときに経験値を付与するExperienceSource。
 *
 * <p>設定例:
 * <pre>{@code
 * {
 *   "type": "cobblemonskilltree:pokemon_captured_type",
 *   "pokemon_type": "dragon",
 *   "experience": "250"
 * }
 * }</pre>
 */
public final class PokemonCapturedTypeExperienceSource implements ExperienceSource {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "pokemon_captured_type");

    private final String pokemonType;
    /**
     * Raw config text, resolved again on each trigger so that a config.experience reference is
     * looked up at award time.
     */
    private final String experience;

    private PokemonCapturedTypeExperienceSource(String pokemonType, String experience) {
        this.pokemonType = pokemonType;
        this.experience = experience;
    }

    public static Result<PokemonCapturedTypeExperienceSource, Problem> parse(ExperienceSourceConfigContext context) {
        // Result chain: the data must be an object, pokemon_type a string whose normalized form is
        // valid, and experience a string accepted by create; the error message quotes rawType as
        // written, not its normalized form.
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("pokemon_type")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawType -> {
                            String pokemonType = PokemonTypeUtil.normalize(rawType);
                            if (!PokemonTypeUtil.isValid(pokemonType)) {
                                return Result.failure(Problem.message(
                                        "pokemon_captured_type pokemon_type must be one of "
                                                + PokemonTypeUtil.VALID_TYPES + ", got: " + rawType));
                            }
                            return root.get("experience")
                                    .andThen(JsonElement::getAsString)
                                    .andThen(rawExperience -> create(pokemonType, rawExperience));
                        }));
    }

    /**
     * Example: "250" resolves and passes, "-5" fails with the >= 0 message, and text that resolves
     * to nothing fails with the reference message.
     */
    private static Result<PokemonCapturedTypeExperienceSource, Problem> create(String pokemonType, String rawExperience) {
        OptionalInt resolved = ExperienceValueResolver.resolve(rawExperience);
        if (resolved.isEmpty()) {
            return Result.failure(Problem.message(
                    "pokemon_captured_type experience must be an integer or valid config.experience reference, got: " + rawExperience));
        }
        if (resolved.getAsInt() < 0) {
            return Result.failure(Problem.message("pokemon_captured_type experience must be >= 0"));
        }
        return Result.success(new PokemonCapturedTypeExperienceSource(pokemonType, rawExperience));
    }

    public static void trigger(ServerPlayer player, Pokemon captured) {
        if (player == null || captured == null) {
            return;
        }
        // The callback is evaluated per configured source; a source set to dragon returns 0 for a
        // captured Pokémon that doesn't match dragon.
        SkillsAPI.updateExperienceSources(player, PokemonCapturedTypeExperienceSource.class, source -> {
            if (!PokemonTypeUtil.matches(captured, source.pokemonType)) {
                return 0;
            }
            // orElse(0) covers a reference that stops resolving after parsing, so such a source
            // awards nothing instead of failing.
            return ExperienceValueResolver.resolve(source.experience).orElse(0);
        });
    }

    /**
     * No resources are held per instance, so there is nothing to release.
     */
    @Override
    public void dispose(ExperienceSourceDisposeContext context) {
    }
}
