// Stand-in for NeoForge's IGlobalLootModifier: changes the loot of any loot table.
package net.neoforged.neoforge.common.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    // Loot conditions are not modelled here: only an empty list decodes.
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = json -> json != null && json.isJsonArray() && json.getAsJsonArray().isEmpty()
            ? DataResult.success(new LootItemCondition[0])
            : DataResult.error(() -> "The stand-in supports only an empty list of loot conditions, got: " + json);

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    MapCodec<? extends IGlobalLootModifier> codec();
}
