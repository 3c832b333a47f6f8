/*
 * Forwards each fainted Pokémon to the skill tree by passing its owner to
 * PokemonFaintedExperienceSource.trigger, once register has subscribed the handler.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;

public final class PokemonFaintedEventListener {
	private PokemonFaintedEventListener() {
	}

	public static void register() {
		CobblemonEvents.POKEMON_FAINTED.subscribe(PokemonFaintedEventListener::onEvent);
	}

	/**
	 * Returns without effect when the event has no Pokémon or the Pokémon has no owning player.
	 */
	private static void onEvent(PokemonFaintedEvent event) {
		var pokemon = event.getPokemon();
		if (pokemon == null) {
			return;
		}

		var owner = pokemon.getOwnerPlayer();
		if (owner == null) {
			return;
		}

		PokemonFaintedExperienceSource.trigger(owner);
	}
}
