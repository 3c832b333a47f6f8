package com.midedor.cobblemonskilltree.fabric.service;

import com.midedor.cobblemonskilltree.reward.HarvestYieldUtil;
import com.midedor.cobblemonskilltree.reward.MulchYieldReward;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.item.ItemStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Mulch crafting yield service for Fabric, driven by {@code MulchCraftResultSlotMixin}.
 */
public final class MulchCraftYieldFabricService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private MulchCraftYieldFabricService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
    }

    /**
     * Called when a crafted item is taken from the result slot. Rolls the player's mulch
     * yield bonus and gives any extra items, dropping them if the inventory is full.
     */
    public static void onCrafted(ServerPlayer player, ItemStack crafted) {
        if (!REGISTERED.get() || crafted.isEmpty()) return;

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(crafted.getItem());
        if (!"cobblemon".equals(itemId.getNamespace())) return;

        String mulch = itemId.getPath();
        if (!MulchYieldReward.isSupportedMulch(mulch)) return;

        double bonusPercent = MulchYieldReward.getBonusPercent(player, mulch);
        if (bonusPercent <= 0.0D) return;

        int extra = HarvestYieldUtil.rollExtra(player, bonusPercent);
        if (extra <= 0) return;

        ItemStack bonus = crafted.copy();
        bonus.setCount(extra);
        if (!player.getInventory().add(bonus)) {
            player.drop(bonus, false);
        }
    }
}
