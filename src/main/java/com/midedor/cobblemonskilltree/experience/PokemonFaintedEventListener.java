package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;

import java.util.function.Consumer;

public final class PokemonFaintedEventListener {
	private PokemonFaintedEventListener() {
	}

	public static void register() {
		Consumer<PokemonFaintedEvent> handler = PokemonFaintedEventListener::onEvent;
		CobblemonEvents.POKEMON_FAINTED.subscribe(handler);
	}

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
