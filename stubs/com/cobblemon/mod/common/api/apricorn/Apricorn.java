// Stand-in for Cobblemon's Apricorn: the seven apricorn colours; each names its item and block cobblemon:<colour>_apricorn.
package com.cobblemon.mod.common.api.apricorn;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public enum Apricorn {
    BLACK, BLUE, GREEN, PINK, RED, WHITE, YELLOW;

    public ResourceLocation getIdentifier() {
        return ResourceLocation.fromNamespaceAndPath("cobblemon", name().toLowerCase(Locale.ROOT) + "_apricorn");
    }

    // The registered apricorn item (air if none is registered).
    public Item item() {
        return BuiltInRegistries.ITEM.get(getIdentifier());
    }
}
