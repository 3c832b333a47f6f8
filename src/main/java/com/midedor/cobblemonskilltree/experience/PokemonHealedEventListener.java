/*
 * Forwards each healed Pokémon to the skill tree by passing its owner to
 * PokemonHealedExperienceSource.trigger, after register has subscribed the handler.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;

public final class PokemonHealedEventListener {
	private PokemonHealedEventListener() {
	}

	public static void register() {
		CobblemonEvents.POKEMON_HEALED.subscribe(PokemonHealedEventListener::onEvent);
	}

	/**
	 * Stops early when the event carries no Pokémon or the Pokémon has no owning player, since
	 * only a player can receive experience.
	 */
	private static void onEvent(PokemonHealedEvent event) {
		var pokemon = event.getPokemon();
		if (pokemon == null) {
			return;
		}

		var owner = pokemon.getOwnerPlayer();
		if (owner == null) {
			return;
		}

		PokemonHealedExperienceSource.trigger(owner);
	}
}
