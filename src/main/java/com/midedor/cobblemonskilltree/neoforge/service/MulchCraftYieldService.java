/*
 * Grants bonus copies of a crafted Cobblemon mulch item to a server player whose skill rewards
 * give a yield bonus for that mulch. register attaches onItemCrafted to the NeoForge event bus
 * once. Each craft event is then filtered by player side, item namespace and supported mulch name.
 * MulchYieldReward supplies the bonus percent, and HarvestYieldUtil rolls how many extra items
 * that percent yields. Extras go into the player's inventory, or are dropped at the player when
 * they do not fit.
 */
package com.midedor.cobblemonskilltree.neoforge.service;

import com.midedor.cobblemonskilltree.reward.HarvestYieldUtil;
import com.midedor.cobblemonskilltree.reward.MulchYieldReward;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class MulchCraftYieldService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private MulchCraftYieldService() {
    }

    public static void register() {
        // compareAndSet lets only the first call attach the listener, so repeated calls never make
        // one craft pay out twice.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        NeoForge.EVENT_BUS.addListener(MulchCraftYieldService::onItemCrafted);
        System.out.println("[Cobblemon Skill Tree] Mulch craft yield service registered.");
    }

    private static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Events whose entity is not a ServerPlayer are ignored, so bonuses are only granted
        // server-side.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack crafted = event.getCrafting();
        if (crafted == null || crafted.isEmpty()) {
            return;
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(crafted.getItem());
        if (!"cobblemon".equals(itemId.getNamespace())) {
            return;
        }

        // The registry path without the namespace is the mulch key that MulchYieldReward checks
        // and prices.
        String mulch = itemId.getPath();
        if (!MulchYieldReward.isSupportedMulch(mulch)) {
            return;
        }

        double bonusPercent = MulchYieldReward.getBonusPercent(player, mulch);
        if (bonusPercent <= 0.0D) {
            return;
        }

        int extra = HarvestYieldUtil.rollExtra(player, bonusPercent);

        System.out.println(
                "[Cobblemon Skill Tree] Mulch yield check: player="
                        + player.getScoreboardName()
                        + ", mulch=" + mulch
                        + ", bonus=" + bonusPercent + "%"
                        + ", extra=" + extra
        );

        if (extra <= 0) {
            return;
        }

        // The copy keeps the crafted item and its data, and only the count is replaced by the
        // rolled extra, regardless of how many the craft produced.
        ItemStack bonus = crafted.copy();
        bonus.setCount(extra);

        // Inventory.add shrinks the stack as it stores it and returns false when not all of it
        // fit, so only the leftover part is dropped.
        if (!player.getInventory().add(bonus)) {
            player.drop(bonus, false);
        }
    }
}
