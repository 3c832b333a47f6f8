package com.midedor.cobblemonskilltree.service.harvest;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.berry.BerryYieldCalculationEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class DoubleHarvestService {
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	private DoubleHarvestService() {
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}
		CobblemonEvents.BERRY_YIELD.subscribe(DoubleHarvestService::onBerryYield);
	}

	private static void onBerryYield(BerryYieldCalculationEvent event) {
		class_1309 placer = event.getPlacer();
		if (!(placer instanceof class_3222 player)) {
			return;
		}

		double chance = DoubleHarvestReward.getChance(player.method_5667());
		if (chance <= 0.0 || player.method_59922().method_43058() >= chance) {
			return;
		}

		int currentYield = event.getYield();
		if (currentYield <= 0) {
			return;
		}

		// Saturate instead of overflowing when doubling
		int doubledYield = currentYield > Integer.MAX_VALUE / 2 ? Integer.MAX_VALUE : currentYield * 2;
		event.setYield(doubledYield);
		player.method_43496(class_2561.method_43470("[Cobblemon Skill Tree] Bountiful Harvest! " + currentYield + " -> " + doubledYield));
	}
}
