/*
 * Defines a skill-tree experience source that rewards a player when a Pokémon of a configured type
 * faints in battle. register hooks up the JSON parser and one BATTLE_FAINTED listener; parse
 * checks pokemon_type and experience, and create builds an instance. On each faint, award finds
 * the player who owns the Pokémon named as the event's origin. It then asks SkillsAPI to update
 * that player's sources of this class, each giving its resolved amount when the defeated Pokémon
 * matches its type and 0 otherwise.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.midedor.cobblemonskilltree.config.ExperienceValueResolver;
import com.midedor.cobblemonskilltree.util.PokemonTypeUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.resources.ResourceLocation;
import net.puffish.skillsmod.api.SkillsAPI;
import net.puffish.skillsmod.api.experience.source.ExperienceSource;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceConfigContext;
import net.puffish.skillsmod.api.experience.source.ExperienceSourceDisposeContext;
import net.puffish.skillsmod.api.json.JsonElement;
import net.puffish.skillsmod.api.util.Problem;
import net.puffish.skillsmod.api.util.Result;

public final class PokemonDefeatedTypeExperienceSource implements ExperienceSource {
	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "pokemon_defeated_type");

	// Ensures the source and its battle event handler are only registered once
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	private final String pokemonType;
	private final String experience;

	private PokemonDefeatedTypeExperienceSource(String pokemonType, String experience) {
		this.pokemonType = pokemonType;
		this.experience = experience;
	}

	public static void register() {
		// compareAndSet lets only the first caller through, so calling register again cannot add a
		// second faint listener that would award experience twice per faint.
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		SkillsAPI.registerExperienceSource(ID, PokemonDefeatedTypeExperienceSource::parse);
		CobblemonEvents.BATTLE_FAINTED.subscribe(event -> award(event.getKilled(), event.getContext().getOrigin()));
	}

	private static Result<PokemonDefeatedTypeExperienceSource, Problem> parse(ExperienceSourceConfigContext context) {
		return context.getData()
				.andThen(JsonElement::getAsObject)
				.andThen(root -> root.get("pokemon_type")
						.andThen(JsonElement::getAsString)
						.andThen(rawType -> {
							// The type is normalized before validation and stored in that form, so
							// the match in award compares against the normalized value, not the
							// raw config text.
							var type = PokemonTypeUtil.normalize(rawType);
							if (!PokemonTypeUtil.isValid(type)) {
								return Result.failure(Problem.message(
										"pokemon_defeated_type pokemon_type must be one of " + PokemonTypeUtil.VALID_TYPES + ", got: " + rawType
								));
							}

							return root.get("experience")
									.andThen(JsonElement::getAsString)
									.andThen(rawExperience -> create(type, rawExperience));
						}));
	}

	private static Result<PokemonDefeatedTypeExperienceSource, Problem> create(String pokemonType, String rawExperience) {
		var resolved = ExperienceValueResolver.resolve(rawExperience);
		if (resolved.isEmpty()) {
			return Result.failure(Problem.message(
					"pokemon_defeated_type experience must be an integer or valid config.experience reference, got: " + rawExperience
			));
		}
		// Zero passes this check, so a source can be configured to award nothing.
		if (resolved.getAsInt() < 0) {
			return Result.failure(Problem.message("pokemon_defeated_type experience must be >= 0"));
		}

		// The raw experience text is stored, not the resolved number, so award resolves it again
		// at each faint and counts an empty result as 0.
		return Result.success(new PokemonDefeatedTypeExperienceSource(pokemonType, rawExperience));
	}

	private static void award(BattlePokemon killed, BattlePokemon origin) {
		if (killed == null || origin == null) {
			return;
		}

		var defeated = killed.getEffectedPokemon();
		var attacker = origin.getEffectedPokemon();
		if (defeated == null || attacker == null) {
			return;
		}

		// Experience goes only to a Pokémon's owning player; when there is none, such as for a
		// wild Pokémon, nothing is awarded.
		var player = attacker.getOwnerPlayer();
		if (player == null) {
			return;
		}

		SkillsAPI.updateExperienceSources(
				player,
				PokemonDefeatedTypeExperienceSource.class,
				source -> PokemonTypeUtil.matches(defeated, source.pokemonType)
						? ExperienceValueResolver.resolve(source.experience).orElse(0)
						: 0
		);
	}

	/**
	 * Instances hold no resources, and the faint listener is static rather than tied to any
	 * instance.
	 */
	@Override
	public void dispose(ExperienceSourceDisposeContext context) {
	}
}
