/*
 * Subscribes one handler to the berry yield event; when a server player placed the berry, it rolls
 * against that player's chance from GreenThumbReward and, on success, doubles a positive yield and
 * tells the player the old and new yield.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.berry.BerryYieldCalculationEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class GreenThumbService {
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	private GreenThumbService() {
	}

	public static void register() {
		// compareAndSet lets only the first call through, even across threads, so repeated calls
		// never subscribe the handler twice.
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}
		CobblemonEvents.BERRY_YIELD.subscribe(GreenThumbService::onBerryYield);
	}

	private static void onBerryYield(BerryYieldCalculationEvent event) {
		if (!(event.getPlacer() instanceof ServerPlayer player)) {
			return;
		}

		double chance = GreenThumbReward.getChance(player.getUUID());
		// nextDouble returns a value in [0,1), so a chance of 0.25 passes about a quarter of the
		// time and a chance of 1.0 always passes.
		if (chance <= 0.0 || player.getRandom().nextDouble() >= chance) {
			return;
		}

		int currentYield = event.getYield();
		// A zero or negative yield is left as it is and sends no message.
		if (currentYield <= 0) {
			return;
		}

		// Saturate instead of overflowing when doubling
		int doubledYield = currentYield > Integer.MAX_VALUE / 2 ? Integer.MAX_VALUE : currentYield * 2;
		event.setYield(doubledYield);
		player.sendSystemMessage(Component.literal("[Cobblemon Skill Tree] Bountiful Harvest! " + currentYield + " -> " + doubledYield));
	}
}
