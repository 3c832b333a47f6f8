// Stand-in for Minecraft's BlockBehaviour: holds BlockStateBase, the mixin target of the harvest-yield hook.
package net.minecraft.world.level.block.state;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;

import java.util.ArrayList;
import java.util.List;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
        public abstract Block getBlock();

        // A block drops one of the item that shares its id (there are no loot tables here).
        public List<ItemStack> getDrops(LootParams.Builder params) {
            List<ItemStack> drops = new ArrayList<>();
            Item item = BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(getBlock()));
            if (item != Items.AIR) {
                drops.add(new ItemStack(item));
            }
            return drops;
        }
    }
}
