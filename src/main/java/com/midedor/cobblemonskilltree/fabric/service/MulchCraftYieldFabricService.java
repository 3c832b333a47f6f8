package com.midedor.cobblemonskilltree.fabric.service;

import com.midedor.cobblemonskilltree.reward.HarvestYieldUtil;
import com.midedor.cobblemonskilltree.reward.MulchYieldReward;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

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
    public static void onCrafted(class_3222 player, class_1799 crafted) {
        if (!REGISTERED.get() || crafted.method_7960()) return;

        class_2960 itemId = class_7923.field_41178.method_10221(crafted.method_7909());
        if (!"cobblemon".equals(itemId.method_12836())) return;

        String mulch = itemId.method_12832();
        if (!MulchYieldReward.isSupportedMulch(mulch)) return;

        double bonusPercent = MulchYieldReward.getBonusPercent(player, mulch);
        if (bonusPercent <= 0.0D) return;

        int extra = HarvestYieldUtil.rollExtra(player, bonusPercent);
        if (extra <= 0) return;

        class_1799 bonus = crafted.method_7972();
        bonus.method_7939(extra);
        if (!player.method_31548().method_7394(bonus)) {
            player.method_7328(bonus, false);
        }
    }
}
