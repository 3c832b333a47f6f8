// Stand-in for Minecraft's BuiltInRegistries: the item, block and sound registries (air registered as the default).
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Minecraft holds many more registries, filled during bootstrap; this stub has only these three.
 */
public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final DefaultedRegistry<Block> BLOCK = new DefaultedRegistry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    static {
        Registry.register(ITEM, "minecraft:air", Items.AIR);
        Registry.register(BLOCK, "minecraft:air", Blocks.AIR);
    }

    private BuiltInRegistries() {
    }
}
