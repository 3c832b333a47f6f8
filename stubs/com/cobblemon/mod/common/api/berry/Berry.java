// Stand-in for Cobblemon's Berry: a kind of berry, named by the id of its item (e.g. cobblemon:oran_berry).
package com.cobblemon.mod.common.api.berry;

import com.cobblemon.mod.common.item.berry.BerryItem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Berry {
    private final ResourceLocation identifier;

    public Berry(ResourceLocation identifier) {
        this.identifier = identifier;
    }

    public ResourceLocation getIdentifier() {
        return identifier;
    }

    // The registered berry item of this berry, or null.
    public BerryItem item() {
        Item item = BuiltInRegistries.ITEM.get(identifier);
        return item instanceof BerryItem berryItem ? berryItem : null;
    }

    @Override
    public String toString() {
        return identifier.toString();
    }
}
