/*
 * Passes the player who picks a starter Pokémon to StarterChosenExperienceSource.trigger, once
 * register has subscribed the handler.
 */
package com.midedor.cobblemonskilltree.experience;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.starter.StarterChosenEvent;

import net.minecraft.server.level.ServerPlayer;

public final class StarterChosenEventListener {
	private StarterChosenEventListener() {
	}

	public static void register() {
		CobblemonEvents.STARTER_CHOSEN.subscribe(StarterChosenEventListener::onEvent);
	}

	/**
	 * An event with no player is dropped, since there is nobody to receive experience.
	 */
	private static void onEvent(StarterChosenEvent event) {
		ServerPlayer player = event.getPlayer();
		if (player == null) {
			return;
		}

		StarterChosenExperienceSource.trigger(player);
	}
}
