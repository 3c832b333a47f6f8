/*
 * Forwards each completed evolution to the skill tree by passing the evolved Pokémon's owner to
 * PokemonEvolvedExperienceSource.trigger; nothing is heard until register subscribes the handler.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;

public final class PokemonEvolvedEventListener {
	private PokemonEvolvedEventListener() {
	}

	public static void register() {
		CobblemonEvents.EVOLUTION_COMPLETE.subscribe(PokemonEvolvedEventListener::onEvent);
	}

	/**
	 * Events with no Pokémon or no owning player are dropped, because experience can only be given
	 * to a player.
	 */
	private static void onEvent(EvolutionCompleteEvent event) {
		Pokemon pokemon = event.getPokemon();
		if (pokemon == null) {
			return;
		}

		var player = pokemon.getOwnerPlayer();
		if (player == null) {
			return;
		}

		PokemonEvolvedExperienceSource.trigger(player);
	}
}
