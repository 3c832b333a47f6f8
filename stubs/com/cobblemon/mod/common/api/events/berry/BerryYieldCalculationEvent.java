// Stand-in for Cobblemon's BerryYieldCalculationEvent: the yield of a berry tree being worked out; listeners may change it.
package com.cobblemon.mod.common.api.events.berry;

import net.minecraft.world.entity.LivingEntity;

public class BerryYieldCalculationEvent {
    private final LivingEntity placer;
    private int yield;

    public BerryYieldCalculationEvent(LivingEntity placer, int yield) {
        this.placer = placer;
        this.yield = yield;
    }

    // Who planted the tree (may be null).
    public LivingEntity getPlacer() {
        return placer;
    }

    public int getYield() {
        return yield;
    }

    public void setYield(int yield) {
        this.yield = yield;
    }
}
