/*
 * Reports a harvest to RareHarvestService when a player breaks a fully grown mint plant from the
 * cobblemon namespace. register hooks the after-break event once. The callback keeps only
 * class_3222 players and hands the broken block state to onBlockBreak. That method takes the
 * colour from the block path and finds the integer property named age. Only when age is at its
 * largest allowed value does it pass "<colour>_mint_leaf" onward.
 */
package com.midedor.cobblemonskilltree.service;

import com.midedor.cobblemonskilltree.service.harvest.RareHarvestService;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_2680;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class RareHarvestFabricService {
    /**
     * Guards register so repeated calls add one listener only; compareAndSet lets exactly one
     * caller flip it from false to true.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * The colours recognised in block paths; each one also forms the leaf path sent to
     * RareHarvestService.
     */
    private static final Set<String> MINT_COLOURS = Set.of("red", "blue", "cyan", "pink", "green", "white");

    private RareHarvestFabricService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        PlayerBlockBreakEvents.AFTER.register((world, playerEntity, pos, state, blockEntity) -> {
            if (!(playerEntity instanceof class_3222 player)) {
                return;
            }
            onBlockBreak(player, state);
        });
    }

    private static void onBlockBreak(class_3222 player, class_2680 state) {
        // Looks up the registry id of the broken block; its namespace must be cobblemon and its
        // path must name a mint colour, or nothing happens.
        class_2960 blockId = class_7923.field_41175.method_10221(state.method_26204());
        if (!"cobblemon".equals(blockId.method_12836())) {
            return;
        }

        String colour = mintColourFromBlockPath(blockId.method_12832());
        if (colour == null) {
            return;
        }

        class_2758 age = findAgeProperty(state);
        if (age == null) {
            return;
        }

        // Only fully grown mint plants count as a harvest
        int currentAge = state.method_11654(age);
        // The maximum comes from the property's own allowed values, so plants with different stage
        // counts all work: values 0 to 3 give 3, and only age 3 passes.
        int maxAge = maxAge(age);
        if (currentAge < maxAge) {
            return;
        }

        // For example, colour "pink" becomes "pink_mint_leaf".
        String mintLeafPath = colour + "_mint_leaf";
        RareHarvestService.onMintHarvest(player, mintLeafPath);
    }

    /**
     * Accepts three path shapes: exactly "blue_mint", a prefix such as "blue_mint_x", or a suffix
     * such as "x_blue_mint". It returns null when no colour fits, which stops onBlockBreak.
     */
    private static String mintColourFromBlockPath(String path) {
        for (String colour : MINT_COLOURS) {
            if (path.equals(colour + "_mint")
                    || path.startsWith(colour + "_mint_")
                    || path.endsWith("_" + colour + "_mint")) {
                return colour;
            }
        }
        return null;
    }

    /**
     * Returns the first integer property named age, or null when the state has none, so blocks
     * without growth stages are ignored.
     */
    private static class_2758 findAgeProperty(class_2680 state) {
        for (class_2769<?> property : state.method_28501()) {
            if (property instanceof class_2758 intProperty) {
                if ("age".equals(intProperty.method_11899())) {
                    return intProperty;
                }
            }
        }
        return null;
    }

    private static int maxAge(class_2758 property) {
        int max = Integer.MIN_VALUE;
        for (int value : property.method_11898()) {
            max = Math.max(max, value);
        }
        // An empty value set leaves max at MIN_VALUE, which is reported as 0.
        return max == Integer.MIN_VALUE ? 0 : max;
    }
}
