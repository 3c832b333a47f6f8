/*
 * Subscribes to Cobblemon's post-hatch event so each hatched egg calls
 * PokemonHatchedExperienceSource.trigger with the hatching player; nothing is awarded until
 * register has subscribed the handler.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;

public final class PokemonHatchedEventListener {
    private PokemonHatchedEventListener() {
    }

    public static void register() {
        CobblemonEvents.HATCH_EGG_POST.subscribe(PokemonHatchedEventListener::onEvent);
    }

    private static void onEvent(HatchEggEvent.Post event) {
        PokemonHatchedExperienceSource.trigger(event.getPlayer());
    }
}
