/*
 * Forwards Cobblemon apricorn harvest events to the apricorn experience source. register must be
 * called once at startup, or no harvest reaches the source.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;

import net.minecraft.server.level.ServerPlayer;

public final class ApricornHarvestEventListener {
    private ApricornHarvestEventListener() {
    }

    public static void register() {
        CobblemonEvents.APRICORN_HARVESTED.subscribe(ApricornHarvestEventListener::onEvent);
    }

    private static void onEvent(ApricornHarvestEvent event) {
        ServerPlayer player = event.getPlayer();
        // A harvest with no server player attached is dropped, because experience is granted per
        // player.
        if (player == null) {
            return;
        }
        ApricornHarvestedExperienceSource.trigger(player);
    }
}
