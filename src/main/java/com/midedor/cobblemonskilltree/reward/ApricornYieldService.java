/*
 * Whenever Cobblemon reports an apricorn harvest by a player, this adds up a bonus over four
 * reward tiers and passes it to HarvestYieldUtil.rollExtra, which returns how many extra apricorns
 * to give. Those extras are spawned as item entities at the centre of the harvested block.
 * register must be called to subscribe, and repeat calls do nothing.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;
import com.midedor.cobblemonskilltree.config.ConfigValueResolver;

import java.util.OptionalDouble;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public final class ApricornYieldService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private ApricornYieldService() {
    }

    public static void register() {
        // compareAndSet lets only the first call subscribe, so extras are never rolled twice for
        // one harvest.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.APRICORN_HARVESTED.subscribe(ApricornYieldService::onHarvest);
    }

    private static void onHarvest(ApricornHarvestEvent event) {
        ServerPlayer player = event.getPlayer();
        if (player == null) {
            return;
        }

        double bonusPercent = getBonusPercent(player);
        int extra = HarvestYieldUtil.rollExtra(player, bonusPercent);
        if (extra <= 0) {
            return;
        }

        ServerLevel world = event.getWorld();
        BlockPos pos = event.getPos();
        // Only the item type is used from this default stack; the count is set separately for each
        // dropped stack.
        ItemStack template = event.getApricorn().item().getDefaultInstance();

        dropExtra(world, pos, template, extra);
    }

    private static double getBonusPercent(ServerPlayer player) {
        double total = 0.0D;

        // Tiers 1 to 4 each add their configured chance times the player's count in that tier.
        // Example: tier 1 at 5 with count 2, plus tier 3 at 10 with count 1, gives 20.
        for (int tier = 1; tier <= 4; tier++) {
            int count = ApricornReward.getCount(player, tier);
            if (count <= 0) {
                continue;
            }

            OptionalDouble configured = ConfigValueResolver.resolveDouble(
                    "config.skills.apricorn_yield_chance_" + tier
            );

            // A tier whose config value is missing or not finite adds nothing, instead of making
            // the whole total NaN.
            if (configured.isEmpty() || !Double.isFinite(configured.getAsDouble())) {
                continue;
            }

            total += configured.getAsDouble() * count;
        }

        return total;
    }

    private static void dropExtra(ServerLevel world, BlockPos pos, ItemStack template, int amount) {
        if (world == null || pos == null || template == null || template.isEmpty() || amount <= 0) {
            return;
        }

        int maxStackSize = template.getMaxStackSize();
        int remaining = amount;

        // Splits the amount into stacks no larger than the item's maximum; for example, 70 with a
        // maximum of 64 drops 64 and then 6.
        while (remaining > 0) {
            int partial = Math.min(remaining, maxStackSize);
            // Each entity gets its own copy, so the template stays unchanged and reusable on the
            // next pass.
            ItemStack stack = template.copy();
            stack.setCount(partial);

            // The 0.5 offsets place the drop at the centre of the block instead of its corner.
            ItemEntity entity = new ItemEntity(
                    world,
                    pos.getX() + 0.5D,
                    pos.getY() + 0.5D,
                    pos.getZ() + 0.5D,
                    stack
            );

            world.addFreshEntity(entity);
            remaining -= partial;
        }
    }
}
