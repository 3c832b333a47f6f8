package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;

import java.util.function.Consumer;

public final class PokemonHealedEventListener {
	private PokemonHealedEventListener() {
	}

	public static void register() {
		Consumer<PokemonHealedEvent> handler = PokemonHealedEventListener::onEvent;
		CobblemonEvents.POKEMON_HEALED.subscribe(handler);
	}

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
