// Stand-in for Cobblemon's Berries: the known berries (filled by Cobblemon.initialize), looked up by id.
package com.cobblemon.mod.common.api.berry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class Berries {
    private static final Map<ResourceLocation, Berry> BERRIES = new ConcurrentHashMap<>();

    private Berries() {
    }

    public static Berry register(Berry berry) {
        if (BERRIES.putIfAbsent(berry.getIdentifier(), berry) != null) {
            throw new IllegalStateException("Duplicate berry " + berry.getIdentifier());
        }
        return berry;
    }

    // The berry with that id, or null.
    public static Berry getByIdentifier(ResourceLocation identifier) {
        return identifier == null ? null : BERRIES.get(identifier);
    }
}
