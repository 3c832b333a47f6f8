// Stand-in for Cobblemon's PokeBall: a kind of Poké Ball, named by the id of its item (e.g. cobblemon:poke_ball).
package com.cobblemon.mod.common.pokeball;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class PokeBall {
    private final ResourceLocation name;

    public PokeBall(ResourceLocation name) {
        this.name = name;
    }

    // The registered item of this ball (air if none is registered under its name).
    public Item item() {
        return BuiltInRegistries.ITEM.get(name);
    }
}
