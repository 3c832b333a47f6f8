/*
 * Gives a player back one Poké Ball item after a capture, with a probability taken from
 * LuckyCatchReward.getChance. register subscribes onCapture to Cobblemon's POKEMON_CAPTURED event
 * once. Each event is filtered, rolled against the chance, and then the ball entity's item is
 * looked up reflectively. The item is added to the player's inventory, or passed to method_7328
 * when method_7270 returns false, and a chat message names it.
 */
package com.midedor.cobblemonskilltree.service.hunter;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class LuckyCatchService {

    /**
     * Ensures the capture handler is subscribed at most once.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private LuckyCatchService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.POKEMON_CAPTURED.subscribe(LuckyCatchService::onCapture);
    }

    private static void onCapture(PokemonCapturedEvent event) {
        if (event == null) {
            return;
        }

        class_3222 player = event.getPlayer();

        // Nothing happens for events without a player or when method_7337 returns true.
        if (player == null || player.method_7337()) {
            return;
        }

        double chance = LuckyCatchReward.getChance(player.method_5667());
        // Players with no Lucky Catch share, and so a chance of 0.0, return before any random
        // roll.
        if (chance <= 0.0) {
            return;
        }

        // The roll must come out below chance to continue. With chance 0.15, a roll of 0.1 refunds
        // the ball, while 0.15 or more does not.
        if (player.method_59922().method_43058() >= chance) {
            return;
        }

        class_1792 item = resolveBallItem(event.getPokeBallEntity());

        // A ball whose item cannot be found is logged to stderr and no refund is given.
        if (item == null) {
            System.err.println("[Cobblemon Skill Tree] Lucky Catch could not resolve the Poké Ball item.");
            return;
        }

        class_1799 refunded = new class_1799(item, 1);

        // The refund goes to method_7328 only when method_7270 reports that it did not take the
        // stack.
        if (!player.method_7270(refunded)) {
            player.method_7328(refunded, false);
        }

        player.method_43496(
                class_2561.method_43470("🍀 Lucky Catch! ")
                        .method_10852(new class_1799(item).method_7964())
                        .method_10852(class_2561.method_43470(" was recovered."))
        );
    }

    // The ball type is looked up reflectively because its accessor name differs between Cobblemon versions.
    private static class_1792 resolveBallItem(Object pokeBallEntity) {
        // A missing entity yields null, which onCapture reports as an unresolved ball.
        if (pokeBallEntity == null) {
            return null;
        }

        // The ball is read through getPokeBall first, then getPokeBallType. The item is read
        // through item first, then getItem.
        Object pokeBall = invokeNoArg(pokeBallEntity, "getPokeBall");
        if (pokeBall == null) {
            pokeBall = invokeNoArg(pokeBallEntity, "getPokeBallType");
        }

        if (pokeBall == null) {
            return null;
        }

        Object item = invokeNoArg(pokeBall, "item");
        if (item == null) {
            item = invokeNoArg(pokeBall, "getItem");
        }

        // Anything other than a class_1792, including null, is treated as unresolved.
        return item instanceof class_1792 minecraftItem ? minecraftItem : null;
    }

    private static Object invokeNoArg(Object target, String methodName) {
        try {
            // getMethod finds only public methods, inherited ones included. Any reflective
            // failure, such as a missing method, inaccessible access or an exception thrown by the
            // call, becomes null so that the caller can try the next name.
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
