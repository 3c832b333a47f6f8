/*
 * Forwards Cobblemon berry harvest events to the berry experience source. register must be called
 * once at startup, or harvests are never counted.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;

import net.minecraft.server.level.ServerPlayer;

public final class BerryHarvestEventListener {
    private BerryHarvestEventListener() {
    }

    public static void register() {
        CobblemonEvents.BERRY_HARVEST.subscribe(BerryHarvestEventListener::onEvent);
    }

    private static void onEvent(BerryHarvestEvent event) {
        ServerPlayer player = event.getPlayer();
        // A harvest event without a server player is ignored, since there is no one to credit.
        if (player == null) {
            return;
        }
        BerryHarvestedExperienceSource.trigger(player);
    }
}
