/*
 * Adds extra berries to Cobblemon berry harvests according to a player's skill-tree stacks.
 * register subscribes onBerryHarvest to the harvest event. Each harvest sums a bonus percent from
 * three tiers of stack counts weighted by configured values. HarvestYieldUtil.rollExtra turns that
 * percent into an extra count. The extra berries are appended to the event's drop list as copies
 * of the berry's default item, split so no stack exceeds the item's max size.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;
import com.cobblemon.mod.common.item.berry.BerryItem;
import com.midedor.cobblemonskilltree.config.ConfigValueResolver;

import java.util.OptionalDouble;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class BerryYieldService {
    /**
     * Makes register idempotent, so repeated calls never subscribe the handler twice and roll the
     * bonus twice per harvest.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private BerryYieldService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.BERRY_HARVEST.subscribe(BerryYieldService::onBerryHarvest);
    }

    private static void onBerryHarvest(BerryHarvestEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) {
            return;
        }

        double bonusPercent = getBonusPercent(player);
        int extraAmount = HarvestYieldUtil.rollExtra(player, bonusPercent);

        if (extraAmount <= 0) {
            return;
        }

        BerryItem berry = event.getBerry().item();
        if (berry == null) {
            return;
        }

        addExtraDrops(event, berry.getDefaultInstance(), extraAmount);
    }

    private static double getBonusPercent(ServerPlayer player) {
        double bonusPercent = 0.0D;

        // Each tier reads key "config.skills.berry_yield_chance_<tier>" and scales it by stack
        // count; e.g. 2 stacks at tier 1 with 5.0 plus 1 stack at tier 3 with 10.0 gives 20.0.
        for (int tier = 1; tier <= 3; tier++) {
            int stackCount = BerryReward.getCount(player, tier);
            if (stackCount <= 0) {
                continue;
            }

            OptionalDouble configValue = ConfigValueResolver.resolveDouble(
                    "config.skills.berry_yield_chance_" + tier
            );

            // A missing, NaN or infinite value only drops that tier, so it cannot turn the whole
            // sum into NaN.
            if (configValue.isEmpty() || !Double.isFinite(configValue.getAsDouble())) {
                continue;
            }

            bonusPercent += configValue.getAsDouble() * stackCount;
        }

        return bonusPercent;
    }

    private static void addExtraDrops(
            BerryHarvestEvent event,
            ItemStack reference,
            int amount
    ) {
        if (reference == null || reference.isEmpty() || amount <= 0) {
            return;
        }

        int maxStackSize = reference.getMaxStackSize();
        int remaining = amount;

        // Splits the amount into legal stack sizes; e.g. 150 berries with max stack 64 adds stacks
        // of 64, 64 and 22.
        while (remaining > 0) {
            int stackSize = Math.min(remaining, maxStackSize);

            ItemStack extra = reference.copy();
            extra.setCount(stackSize);

            event.getDrops().add(extra);

            remaining -= stackSize;
        }
    }
}
