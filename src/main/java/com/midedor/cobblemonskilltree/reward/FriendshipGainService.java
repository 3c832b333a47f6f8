/*
 * Adjusts friendship that a Pokémon earns, using its owner's friendship rewards. When an earned
 * friendship update fires, it works out the normal gain, adds the highest flat bonus that matches
 * the Pokémon's type, and then scales that sum by the owner's global percent. The new friendship
 * value on the event is replaced by the old value plus that adjusted gain.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class FriendshipGainService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private FriendshipGainService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.FRIENDSHIP_UPDATED.subscribe(FriendshipGainService::onFriendshipUpdated);
    }

    private static void onFriendshipUpdated(FriendshipUpdatedEvent event) {
        // Only earned updates are changed, so any update the event does not mark as earned keeps
        // its value.
        if (!event.getEarned()) {
            return;
        }

        Pokemon pokemon = event.getPokemon();
        if (pokemon == null) {
            return;
        }

        ServerPlayer player = pokemon.getOwnerPlayer();
        if (player == null) {
            return;
        }

        int oldFriendship = pokemon.getFriendship();
        int normalNewFriendship = event.getNewFriendship();

        // Only increases are boosted; a loss or no change is left as it is.
        if (normalNewFriendship <= oldFriendship) {
            return;
        }

        int normalGain = normalNewFriendship - oldFriendship;

        int globalPercent = FriendshipGainReward.getGlobalPercent(player);

        int typeFlat = FriendshipGainReward.getHighestMatchingTypeBonus(
                player.getUUID(),
                pokemon
        );

        if (globalPercent <= 0 && typeFlat <= 0) {
            return;
        }

        // The flat bonus is added before the percent is applied: a gain of 2 with a flat bonus of
        // 3 and 50 percent gives 5 times 1.5, which is 7.5 and rounds to 8.
        int modifiedGain = Math.round(
                (normalGain + typeFlat) * (1.0F + globalPercent / 100.0F)
        );

        int modifiedFriendship = oldFriendship + modifiedGain;

        event.setNewFriendship(modifiedFriendship);
    }
}
