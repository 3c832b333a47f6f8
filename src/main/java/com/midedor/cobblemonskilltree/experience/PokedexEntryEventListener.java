/*
 * Routes Pokédex progress changes to experience sources. After a change is applied, the player is
 * looked up by UUID. SEEN progress triggers the seen source, and OWNED triggers the owned source.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import net.minecraft.server.level.ServerPlayer;

public final class PokedexEntryEventListener {
    private PokedexEntryEventListener() {
    }

    public static void register() {
        CobblemonEvents.POKEDEX_DATA_CHANGED_POST.subscribe(PokedexEntryEventListener::onEvent);
    }

    private static void onEvent(PokedexDataChangedEvent.Post event) {
        // The event carries only a UUID. When no server player is found for it, nothing is
        // granted.
        ServerPlayer player = PlayerExtensionsKt.getPlayer(event.getPlayerUUID());
        if (player == null) {
            return;
        }

        PokedexEntryProgress knowledge = event.getKnowledge();
        // Only SEEN and OWNED grant experience; any other progress value falls through with no
        // effect.
        if (knowledge == PokedexEntryProgress.SEEN) {
            PokedexEntrySeenExperienceSource.trigger(player);
        } else if (knowledge == PokedexEntryProgress.OWNED) {
            PokedexEntryOwnedExperienceSource.trigger(player);
        }
    }
}
