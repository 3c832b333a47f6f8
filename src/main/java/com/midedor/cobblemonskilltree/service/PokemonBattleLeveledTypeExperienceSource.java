/*
 * Lets skill-tree configs award experience when a Cobblemon Pokémon gains levels from battle
 * experience. register() installs the config parser and one post-experience-gain listener. That
 * listener works out how many levels were gained and passes them to award(). award() asks the
 * skills API to update this class's configured sources for the Pokémon's owner, and each source
 * yields its experience times levels only when the Pokémon matches its type.
 */
package com.midedor.cobblemonskilltree.service;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.pokemon.experience.BattleExperienceSource;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.midedor.cobblemonskilltree.util.PokemonTypeUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.experience.source.ExperienceSource;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceConfigContext;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceDisposeContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class PokemonBattleLeveledTypeExperienceSource implements ExperienceSource {
    public static final class_2960 ID = class_2960.method_60655("cobblemonskilltree", "pokemon_battle_leveled_type");
    /**
     * Process-wide flag so that repeated register() calls add only one listener; a second
     * subscription would award the same level-up twice.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    private final String pokemonType;
    private final int experience;

    private PokemonBattleLeveledTypeExperienceSource(String pokemonType, int experience) { this.pokemonType = pokemonType; this.experience = experience; }

    public static void register() {
        // compareAndSet lets exactly one caller flip false to true, even if two threads race, and
        // every later call returns here.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        SkillsAPI.registerExperienceSource(ID, PokemonBattleLeveledTypeExperienceSource::parse);
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.subscribe(event -> {
            if (!(event.getSource() instanceof BattleExperienceSource)) return;
            // Example: going from level 5 to level 7 gives 2 levels; a gain that stays within the
            // same level gives 0 and awards nothing.
            int levels = event.getCurrentLevel() - event.getPreviousLevel();
            if (levels > 0) award(event.getPokemon(), levels);
        });
    }

    private static Result<PokemonBattleLeveledTypeExperienceSource, Problem> parse(ExperienceSourceConfigContext ctx) {
        // Expects an object holding "pokemon_type" and "experience", each read as a string; every
        // andThen stops at the first failure and returns that Problem unchanged.
        return ctx.getData().andThen(JsonElement::getAsObject).andThen(obj ->
                obj.get("pokemon_type").andThen(JsonElement::getAsString).andThen(typeRaw -> {
                    // The type is normalized before validation and stored in that form, so award()
                    // matches against the normalized name.
                    String type = PokemonTypeUtil.normalize(typeRaw);
                    if (!PokemonTypeUtil.isValid(type)) return Result.failure(Problem.message("pokemon_battle_leveled_type pokemon_type must be one of " + PokemonTypeUtil.VALID_TYPES + ", got: " + typeRaw));
                    return obj.get("experience").andThen(JsonElement::getAsString).andThen(expRaw -> {
                        try {
                            // parseInt throws for non-numeric text and for values outside the int
                            // range, and the catch below turns that into a config failure; zero is
                            // accepted.
                            int exp = Integer.parseInt(expRaw);
                            if (exp < 0) return Result.failure(Problem.message("pokemon_battle_leveled_type experience must be >= 0"));
                            return Result.success(new PokemonBattleLeveledTypeExperienceSource(type, exp));
                        } catch (NumberFormatException e) {
                            return Result.failure(Problem.message("pokemon_battle_leveled_type experience must be an integer, got: " + expRaw));
                        }
                    });
                }));
    }

    private static void award(Pokemon pokemon, int levels) {
        // Rechecked here so award() stays correct if it is ever called from somewhere other than
        // the listener.
        if (pokemon == null || levels <= 0) return;
        class_3222 player = pokemon.getOwnerPlayer();
        // Pokémon without an owning player, such as wild ones, award nothing.
        if (player == null) return;
        // Example: a source with experience 10 whose type matches receives 10 × 2 = 20 for a
        // two-level gain, and a non-matching source receives 0.
        SkillsAPI.updateExperienceSources(player, PokemonBattleLeveledTypeExperienceSource.class,
                source -> PokemonTypeUtil.matches(pokemon, source.pokemonType) ? source.experience * levels : 0);
    }

    /**
     * Nothing to release per instance, because the event listener is static and shared rather than
     * owned by any source.
     */
    @Override
    public void dispose(ExperienceSourceDisposeContext ctx) {
    }
}
