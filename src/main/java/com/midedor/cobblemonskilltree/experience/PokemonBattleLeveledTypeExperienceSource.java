/*
 * Awards skill-tree experience when a player-owned Pokémon gains levels from battle experience,
 * scaled by the number of levels gained and filtered by a configured Pokémon type. register sets
 * up two things once: the config parser for ID and a Cobblemon post-experience listener. Each
 * config entry becomes an instance holding a normalized type and the raw experience string. On a
 * level-up, award passes SkillsAPI.updateExperienceSources a callback that returns the amount for
 * each instance of this class, and non-matching types get 0.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.pokemon.experience.BattleExperienceSource;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.midedor.cobblemonskilltree.config.ExperienceValueResolver;
import com.midedor.cobblemonskilltree.util.PokemonTypeUtil;

import java.util.OptionalInt;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.experience.source.ExperienceSource;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceConfigContext;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceDisposeContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class PokemonBattleLeveledTypeExperienceSource implements ExperienceSource {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "pokemon_battle_leveled_type");

    /**
     * Guards register so that repeated calls neither register ID twice nor add a second listener,
     * which would call award twice per level-up.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private final String pokemonType;
    /**
     * Kept as the raw config text rather than the resolved integer, so a config.experience
     * reference is resolved again on each award; create has already checked that it resolves to a
     * value >= 0.
     */
    private final String experience;

    private PokemonBattleLeveledTypeExperienceSource(String pokemonType, String experience) {
        this.pokemonType = pokemonType;
        this.experience = experience;
    }

    public static void register() {
        // compareAndSet makes the check and the set one atomic step, so only the first caller,
        // even among concurrent ones, continues.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        SkillsAPI.registerExperienceSource(ID, PokemonBattleLeveledTypeExperienceSource::parse);
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.subscribe(event -> {
            // Only battle-sourced experience counts; experience from any other source is ignored.
            if (!(event.getSource() instanceof BattleExperienceSource)) {
                return;
            }
            // Example: going from level 12 to 15 gives levelsGained 3, while experience that
            // crosses no level gives 0 and returns here.
            int levelsGained = event.getCurrentLevel() - event.getPreviousLevel();
            if (levelsGained <= 0) {
                return;
            }
            award(event.getPokemon(), levelsGained);
        });
    }

    private static Result<PokemonBattleLeveledTypeExperienceSource, Problem> parse(ExperienceSourceConfigContext context) {
        // Each step runs only if the previous one succeeded: the data must be an object,
        // pokemon_type must be a string that normalizes to a valid type, and experience must be a
        // string that create accepts; the first failing step's Problem is returned.
        return context.getData()
                .andThen(JsonElement::getAsObject)
                .andThen(root -> root.get("pokemon_type")
                        .andThen(JsonElement::getAsString)
                        .andThen(rawType -> {
                            String type = PokemonTypeUtil.normalize(rawType);
                            if (!PokemonTypeUtil.isValid(type)) {
                                return Result.failure(Problem.message(
                                        "pokemon_battle_leveled_type pokemon_type must be one of "
                                                + PokemonTypeUtil.VALID_TYPES + ", got: " + rawType));
                            }
                            return root.get("experience")
                                    .andThen(JsonElement::getAsString)
                                    .andThen(rawExperience -> create(type, rawExperience));
                        }));
    }

    /**
     * Only validates; a value that resolves to empty or to a negative number fails, and on success
     * the raw string is stored, not the number.
     */
    private static Result<PokemonBattleLeveledTypeExperienceSource, Problem> create(String pokemonType, String rawExperience) {
        OptionalInt resolved = ExperienceValueResolver.resolve(rawExperience);
        if (resolved.isEmpty()) {
            return Result.failure(Problem.message(
                    "pokemon_battle_leveled_type experience must be an integer or valid config.experience reference, got: " + rawExperience));
        }
        if (resolved.getAsInt() < 0) {
            return Result.failure(Problem.message("pokemon_battle_leveled_type experience must be >= 0"));
        }
        return Result.success(new PokemonBattleLeveledTypeExperienceSource(pokemonType, rawExperience));
    }

    private static void award(Pokemon pokemon, int levelsGained) {
        if (pokemon == null || levelsGained <= 0) {
            return;
        }
        // When getOwnerPlayer returns null, there is nobody to award, so nothing happens.
        ServerPlayer player = pokemon.getOwnerPlayer();
        if (player == null) {
            return;
        }
        SkillsAPI.updateExperienceSources(player, PokemonBattleLeveledTypeExperienceSource.class, source -> {
            if (!PokemonTypeUtil.matches(pokemon, source.pokemonType)) {
                return 0;
            }
            // orElse(0) covers a reference that no longer resolves at award time. Example:
            // experience "50" and 3 levels gained give 150, and a source configured for another
            // type returns 0 above.
            int perLevel = ExperienceValueResolver.resolve(source.experience).orElse(0);
            return perLevel * levelsGained;
        });
    }

    /**
     * Instances hold nothing to release; the event subscription made in register is static and
     * stays after dispose.
     */
    @Override
    public void dispose(ExperienceSourceDisposeContext context) {
    }
}
