package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public final class ApricornHarvestEventListener {
    private ApricornHarvestEventListener() {
    }

    public static void register() {
        Consumer<ApricornHarvestEvent> handler = ApricornHarvestEventListener::onEvent;
        CobblemonEvents.APRICORN_HARVESTED.subscribe(handler);
    }

    private static void onEvent(ApricornHarvestEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) {
            return;
        }
        ApricornHarvestedExperienceSource.trigger(player);
    }
}
