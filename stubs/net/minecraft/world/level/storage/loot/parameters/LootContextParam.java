// Stand-in for Minecraft's LootContextParam: the key of a loot parameter.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public final class LootContextParam<T> {
    public LootContextParam(ResourceLocation name) {
    }
}
