/*
 * Gives a Cobblemon capturer a random chance to get the Poké Ball they used back. register
 * subscribes onCapture to the capture event once. onCapture skips creative or absent players and
 * rolls against a clamped per-player chance. On success it gets the ball's item from
 * resolveBallItem, which calls accessors by name through invokeNoArg, then gives one of that item
 * to the player.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class LuckyCatchService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Makes repeated register calls subscribe the handler only once; compareAndSet does the check
     * and the set as one atomic step.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Limits the resolution warning to one log line instead of one per lucky catch.
     */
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
        ServerPlayer player = event.getPlayer();
        if (player == null || player.isCreative()) {
            return;
        }

        // Clamps the chance into 0 to 1, so 1.5 becomes 1.0 and the refund always happens, while
        // -0.2 becomes 0.0 and it never does.
        double chance = Math.min(1.0, Math.max(0.0, LuckyCatchReward.getChance(player.getUUID())));
        // nextDouble is in [0, 1), so with chance 0.25 a roll of 0.1 refunds and a roll of 0.3
        // returns.
        if (chance <= 0.0 || player.getRandom().nextDouble() >= chance) {
            return;
        }

        Item item = resolveBallItem(event.getPokeBallEntity());
        if (item == null) {
            if (BALL_RESOLUTION_WARNING_LOGGED.compareAndSet(false, true)) {
                LOGGER.warn("Lucky Catch could not resolve the Poké Ball item. This may indicate a Cobblemon API compatibility change.");
            }
            return;
        }

        ItemStack refunded = new ItemStack(item, 1);
        // When the stack does not fit in the inventory it is dropped at the player instead.
        if (!player.addItem(refunded)) {
            player.drop(refunded, false);
        }

        player.sendSystemMessage(
                Component.literal("🍀 Lucky Catch! ")
                        .append(new ItemStack(item).getHoverName())
                        .append(Component.literal(" was recovered."))
        );
    }

    // Looks the ball item up reflectively so that differing Cobblemon API versions are tolerated
    private static Item resolveBallItem(Object pokeBallEntity) {
        if (pokeBallEntity == null) {
            return null;
        }

        // Each failed lookup yields null, so the next accessor name is tried.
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

        return item instanceof Item minecraftItem ? minecraftItem : null;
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
