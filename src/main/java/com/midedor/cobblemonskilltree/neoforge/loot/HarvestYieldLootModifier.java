/*
 * Adds bonus copies of one configured item to loot rolled from one configured table, but only when
 * a server player is the looting entity. The bonus percent comes from the player's per-tier reward
 * counts and configured chances, and HarvestYieldUtil turns it into an extra item count. The
 * extras first top up existing stacks of the item and then spill into new stacks.
 */
package com.midedor.cobblemonskilltree.neoforge.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.midedor.cobblemonskilltree.config.ConfigValueResolver;
import com.midedor.cobblemonskilltree.reward.HarvestYieldReward;
import com.midedor.cobblemonskilltree.reward.HarvestYieldUtil;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Locale;
import java.util.OptionalDouble;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

public final class HarvestYieldLootModifier extends LootModifier {
    /**
     * Besides the standard conditions, the data must supply loot_table and item as resource
     * locations and harvest as a string.
     */
    public static final MapCodec<HarvestYieldLootModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> codecStart(instance)
            .and(ResourceLocation.CODEC.fieldOf("loot_table").forGetter(modifier -> modifier.lootTable))
            .and(ResourceLocation.CODEC.fieldOf("item").forGetter(modifier -> modifier.itemId))
            .and(Codec.STRING.fieldOf("harvest").forGetter(modifier -> modifier.harvest))
            .apply(instance, HarvestYieldLootModifier::new));

    private final ResourceLocation lootTable;
    private final ResourceLocation itemId;
    private final String harvest;

    public HarvestYieldLootModifier(LootItemCondition[] conditions, ResourceLocation lootTable,
                                    ResourceLocation itemId, String harvest) {
        super(conditions);
        this.lootTable = lootTable;
        this.itemId = itemId;
        // The harvest name is trimmed and lower-cased because it is used to build config keys, so
        // " Berry " becomes berry; null becomes empty.
        this.harvest = normalizeHarvest(harvest);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ResourceLocation actualLootTable = context.getQueriedLootTableId();
        // Loot from any table other than the configured one is returned untouched.
        if (!this.lootTable.equals(actualLootTable)) {
            return generatedLoot;
        }

        Entity entity = context.getParamOrNull(LootContextParams.THIS_ENTITY);
        // A missing entity or a non-player in the THIS_ENTITY slot gets no bonus.
        if (!(entity instanceof ServerPlayer player)) {
            return generatedLoot;
        }

        double bonusPercent = getBonusPercent(player, this.harvest);
        int extra = HarvestYieldUtil.rollExtra(player, bonusPercent);
        if (extra <= 0) {
            return generatedLoot;
        }

        Item item = BuiltInRegistries.ITEM.get(this.itemId);
        ItemStack template = item.getDefaultInstance();
        // If the item id yields an empty default stack, nothing is added.
        if (template.isEmpty()) {
            return generatedLoot;
        }

        boolean foundTarget = false;
        int remaining = extra;
        int maxStack = template.getMaxStackSize();

        // Top up existing stacks of the target item first
        for (ItemStack stack : generatedLoot) {
            if (!stack.is(item)) {
                continue;
            }

            foundTarget = true;
            // Full stacks are skipped but still count as found. For example, with a max of 64,
            // stacks of 60 and 64, and 6 extra, the first stack grows by 4 and 2 remain.
            int room = maxStack - stack.getCount();
            if (room <= 0) {
                continue;
            }

            int added = Math.min(room, remaining);
            stack.grow(added);
            remaining -= added;
            if (remaining <= 0) {
                return generatedLoot;
            }
        }

        // Extras are added only when the drop already contains the target item; otherwise the
        // whole bonus is discarded.
        if (!foundTarget) {
            return generatedLoot;
        }

        // The leftover is split into stacks no larger than the max, so 130 with a max of 64 gives
        // 64, 64 and 2.
        while (remaining > 0) {
            int count = Math.min(remaining, maxStack);
            ItemStack stack = template.copy();
            stack.setCount(count);
            generatedLoot.add(stack);
            remaining -= count;
        }

        return generatedLoot;
    }

    private static double getBonusPercent(ServerPlayer player, String harvest) {
        double total = 0.0D;
        // Each tier adds its configured chance times the player's count at that tier. Counts of 2,
        // 0 and 1 with chances of 5 and 10 for tiers 1 and 3 give 20. Missing or non-finite values
        // add nothing.
        for (int tier = 1; tier <= 3; tier++) {
            int count = HarvestYieldReward.getCount(player, harvest, tier);
            if (count <= 0) {
                continue;
            }

            OptionalDouble configured = ConfigValueResolver.resolveDouble("config.skills." + harvest + "_yield_chance_" + tier);
            if (configured.isEmpty() || !Double.isFinite(configured.getAsDouble())) {
                continue;
            }

            total += configured.getAsDouble() * count;
        }
        return total;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.HARVEST_YIELD.get();
    }

    private static String normalizeHarvest(String harvest) {
        if (harvest == null) {
            return "";
        }
        return harvest.trim().toLowerCase(Locale.ROOT);
    }
}
