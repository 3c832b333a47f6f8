/*
 * Every 20 server ticks, checks each online player's eggs in two inventory stack lists and may
 * shorten their hatch timers. For an egg with a positive timer, it rolls once against the player's
 * quick incubation chance; on success the timer is lowered to the configured remaining time in
 * ticks, if that is shorter. Each rolled egg gets a flag in its custom data so later scans skip
 * it, whether the roll won or lost. After a timer changes, the inventory and the player's handlers
 * are updated and a line is printed to standard output.
 */
package com.midedor.cobblemonskilltree.service;

import com.midedor.cobblemonskilltree.config.CobblemonSkillTreeConfig;
import com.midedor.cobblemonskilltree.service.breeding.QuickIncubationReward;

import java.util.concurrent.atomic.AtomicBoolean;

import ludichat.cobbreeding.PokemonEgg;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class QuickIncubationCobbreedingFabricService {
    private QuickIncubationCobbreedingFabricService() {}

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    private static final String PROCESSED_KEY = "cobblemonskilltree_quick_incubation_processed";

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Skips all but one tick in 20, which at the usual 20 ticks per second runs the scan
            // about once a second.
            if (server.method_3780() % 20 != 0) {
                return;
            }
            for (class_3222 player : server.method_3760().method_14571()) {
                processPlayer(player);
            }
        });
    }

    private static void processPlayer(class_3222 player) {
        for (class_1799 stack : player.method_31548().field_7547) {
            processEgg(player, stack);
        }
        for (class_1799 stack : player.method_31548().field_7544) {
            processEgg(player, stack);
        }
    }

    private static void processEgg(class_3222 player, class_1799 stack) {
        if (stack == null || stack.method_7960() || !(stack.method_7909() instanceof PokemonEgg)) {
            return;
        }
        if (isProcessed(stack)) {
            return;
        }
        Integer timer = stack.method_57824(PokemonEgg.Companion.getTIMER());
        // Eggs with no timer or a timer already at zero are skipped without being flagged.
        if (timer == null || timer <= 0) {
            return;
        }
        double chance = QuickIncubationReward.getChance(player.method_5667());
        // Eggs are not flagged while the chance is zero, so an egg held before the perk is
        // unlocked can still be rolled later.
        if (chance <= 0.0D) {
            return;
        }
        // Each egg is rolled only once; the mark stops later ticks from rolling again.
        markProcessed(stack);
        if (player.method_59922().method_43058() >= chance) {
            return;
        }
        // Example: timer 6000 with the default 5 seconds gives 100 ticks, so it becomes 100; a
        // timer of 60 stays at 60 and the method returns early.
        int newTimer = Math.min(timer, quickIncubationTicks());
        if (newTimer >= timer) {
            return;
        }
        stack.method_57379(PokemonEgg.Companion.getTIMER(), newTimer);
        player.method_31548().method_5431();
        player.field_7498.method_7623();
        // The same update call goes to field_7512 only when it is a different object, so one
        // handler is never processed twice.
        if (player.field_7512 != player.field_7498) {
            player.field_7512.method_7623();
        }
        System.out.println("[Cobblemon Skill Tree] Quick Incubation: TIMER " + timer + " -> " + newTimer + " for " + player.method_7334().getName());
    }

    private static int quickIncubationTicks() {
        double seconds = CobblemonSkillTreeConfig.get().perks.getOrDefault("quick_incubation_remaining_seconds", 5.0D);
        if (!Double.isFinite(seconds)) {
            seconds = 5.0D;
        }
        // Rounds to whole seconds, with a minimum of 1: 2.4 becomes 40 ticks, 0.2 or a negative
        // value becomes 20, and NaN or an infinite value falls back to 5 seconds, which is 100
        // ticks.
        return Math.max(1, (int) Math.round(seconds)) * 20;
    }

    private static boolean isProcessed(class_1799 stack) {
        // Uses the supplied default component when the stack has no custom data of its own.
        class_9279 data = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        class_2487 tag = data.method_57461();
        return tag.method_10577(PROCESSED_KEY);
    }

    private static void markProcessed(class_1799 stack) {
        // The flag is written into the stack's own data, so it stays with the item when it moves
        // between slots.
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> nbt.method_10556(PROCESSED_KEY, true));
    }
}
