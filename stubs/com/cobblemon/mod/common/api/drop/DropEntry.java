// Stand-in for Cobblemon's DropEntry: an item a drop table can give, how many, and its percentage chance when considered.
package com.cobblemon.mod.common.api.drop;

import net.minecraft.resources.ResourceLocation;

public class DropEntry {
    private final ResourceLocation item;
    private final int quantity;
    private final float percentage;

    public DropEntry(ResourceLocation item, int quantity, float percentage) {
        this.item = item;
        this.quantity = quantity;
        this.percentage = percentage;
    }

    public float getPercentage() {
        return percentage;
    }

    @Override
    public String toString() {
        return quantity + " " + item;
    }
}
