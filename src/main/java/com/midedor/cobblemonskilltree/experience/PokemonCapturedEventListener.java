/*
 * Subscribes to Cobblemon's capture event and forwards each capture by a player to two experience
 * sources: the untyped capture source on every such event, and the type-filtered one only when the
 * event carries the captured Pokémon. Each call to register adds another subscriber.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;

public final class PokemonCapturedEventListener {
    private PokemonCapturedEventListener() {
    }

    public static void register() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe(PokemonCapturedEventListener::onEvent);
    }

    private static void onEvent(PokemonCapturedEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) return;

        PokemonCapturedExperienceSource.trigger(player);

        Pokemon captured = event.getPokemon();
        if (captured != null) {
            PokemonCapturedTypeExperienceSource.trigger(player, captured);
        }
    }
}
