package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.slf4j.Logger;

public final class LuckyCatchService {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    private static final AtomicBoolean BALL_RESOLUTION_WARNING_LOGGED = new AtomicBoolean(false);

    private LuckyCatchService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        CobblemonEvents.POKEMON_CAPTURED.subscribe(LuckyCatchService::onCapture);
    }

    private static void onCapture(PokemonCapturedEvent event) {
        class_3222 player = event.getPlayer();
        if (player == null || player.method_7337()) {
            return;
        }

        double chance = Math.min(1.0, Math.max(0.0, LuckyCatchReward.getChance(player.method_5667())));
        if (chance <= 0.0 || player.method_59922().method_43058() >= chance) {
            return;
        }

        class_1792 item = resolveBallItem(event.getPokeBallEntity());
        if (item == null) {
            if (BALL_RESOLUTION_WARNING_LOGGED.compareAndSet(false, true)) {
                LOGGER.warn("Lucky Catch could not resolve the Poké Ball item. This may indicate a Cobblemon API compatibility change.");
            }
            return;
        }

        class_1799 refunded = new class_1799(item, 1);
        if (!player.method_7270(refunded)) {
            player.method_7328(refunded, false);
        }

        player.method_43496(
                class_2561.method_43470("🍀 Lucky Catch! ")
                        .method_10852(refunded.method_7964())
                        .method_10852(class_2561.method_43470(" was recovered."))
        );
    }

    // Looks the ball item up reflectively so that differing Cobblemon API versions are tolerated
    private static class_1792 resolveBallItem(Object pokeBallEntity) {
        if (pokeBallEntity == null) {
            return null;
        }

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

        return item instanceof class_1792 minecraftItem ? minecraftItem : null;
    }

    private static Object invokeNoArg(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
