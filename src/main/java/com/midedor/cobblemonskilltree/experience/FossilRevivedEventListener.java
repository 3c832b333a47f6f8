/*
 * Forwards Cobblemon fossil revival events to the fossil experience source. register must be
 * called once at startup for any revival to be counted.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent;

import net.minecraft.server.level.ServerPlayer;

public final class FossilRevivedEventListener {
    private FossilRevivedEventListener() {
    }

    public static void register() {
        CobblemonEvents.FOSSIL_REVIVED.subscribe(FossilRevivedEventListener::onEvent);
    }

    private static void onEvent(FossilRevivedEvent event) {
        ServerPlayer player = event.getPlayer();
        // A revival with no server player behind it is skipped, as experience goes to a player.
        if (player == null) {
            return;
        }
        FossilRevivedExperienceSource.trigger(player);
    }
}
