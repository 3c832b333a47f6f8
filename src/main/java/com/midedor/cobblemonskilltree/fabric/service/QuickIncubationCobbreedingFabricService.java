/*
 * Once per second, scans every online player's main inventory and offhand for cobbreeding eggs
 * that are still counting down. It gives each unmarked egg one chance roll. On success, it
 * shortens the egg's timer to a configured number of seconds and pushes the change to the open
 * menus. A custom-data flag on the stack stops an egg from being rolled again.
 */
package com.midedor.cobblemonskilltree.fabric.service;

import com.midedor.cobblemonskilltree.config.CobblemonSkillTreeConfig;
import com.midedor.cobblemonskilltree.reward.QuickIncubationReward;

import java.util.concurrent.atomic.AtomicBoolean;

import ludichat.cobbreeding.PokemonEgg;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.core.component.DataComponents;

public final class QuickIncubationCobbreedingFabricService {
    /**
     * Guards `register()` so that repeated calls add only one tick listener.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Boolean key stored in the stack's custom data; once it is true, the egg is skipped.
     */
    private static final String PROCESSED_KEY = "cobblemonskilltree_quick_incubation_processed";

    private QuickIncubationCobbreedingFabricService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // At 20 ticks per second, this runs once a second; for example, ticks 20, 40 and 60
            // pass, while tick 21 does not.
            if (server.getTickCount() % 20 != 0) return;

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                processPlayer(player);
            }
        });
    }

    private static void processPlayer(ServerPlayer player) {
        for (ItemStack stack : player.getInventory().items) {
            processEgg(player, stack);
        }

        for (ItemStack stack : player.getInventory().offhand) {
            processEgg(player, stack);
        }
    }

    private static void processEgg(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof PokemonEgg)) return;
        if (isProcessed(stack)) return;

        Integer currentTimer = stack.get(PokemonEgg.Companion.getTIMER());
        // A missing or non-positive timer means the egg is done or untimed, so it is left
        // unmarked.
        if (currentTimer == null || currentTimer <= 0) return;

        double chance = QuickIncubationReward.getChance(player.getUUID());
        // While the player's chance is zero, eggs are not marked, so they can still be rolled if
        // the chance later rises.
        if (chance <= 0.0D) return;

        // Each egg gets a single roll, whether or not it succeeds.
        markProcessed(stack);

        // The roll succeeds when the draw is below `chance`; for example, with a chance of 0.25, a
        // draw of 0.30 fails and the egg is not touched again.
        if (player.getRandom().nextDouble() >= chance) return;

        int remainingSeconds = getRemainingSeconds();
        // Converts seconds to ticks; with the default of 5 seconds, this gives 100.
        int quickIncubationTimer = remainingSeconds * 20;
        int newTimer = Math.min(currentTimer, quickIncubationTimer);
        // The timer is only ever lowered; for example, a current value of 2400 becomes 100, but a
        // current value of 80 stays at 80 and nothing is sent.
        if (newTimer >= currentTimer) return;

        stack.set(PokemonEgg.Companion.getTIMER(), newTimer);

        // Marks the inventory dirty and broadcasts the player menu, plus any other open container,
        // so clients see the new timer.
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
        if (player.containerMenu != player.inventoryMenu) {
            player.containerMenu.broadcastChanges();
        }

    }

    private static int getRemainingSeconds() {
        double configured = CobblemonSkillTreeConfig.get()
                .perks
                .getOrDefault("quick_incubation_remaining_seconds", 5.0D)
                .doubleValue();

        // A NaN or infinite config value falls back to the 5-second default.
        if (!Double.isFinite(configured)) return 5;

        // Rounds to whole seconds with a floor of 1; for example, 0.4 or -3 both become 1, and 7.6
        // becomes 8.
        return Math.max(1, (int) Math.round(configured));
    }

    private static boolean isProcessed(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // `getBoolean` yields false when the key is absent, so a stack without custom data counts
        // as unprocessed.
        return tag.getBoolean(PROCESSED_KEY);
    }

    private static void markProcessed(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack,
                tag -> tag.putBoolean(PROCESSED_KEY, true));
    }
}
