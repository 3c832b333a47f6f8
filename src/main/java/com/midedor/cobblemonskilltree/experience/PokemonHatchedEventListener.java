package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;

import java.util.function.Consumer;

public final class PokemonHatchedEventListener {
    private PokemonHatchedEventListener() {
    }

    public static void register() {
        Consumer<HatchEggEvent.Post> handler = PokemonHatchedEventListener::onEvent;
        CobblemonEvents.HATCH_EGG_POST.subscribe(handler);
    }

    private static void onEvent(HatchEggEvent.Post event) {
        PokemonHatchedExperienceSource.trigger(event.getPlayer());
    }
}
