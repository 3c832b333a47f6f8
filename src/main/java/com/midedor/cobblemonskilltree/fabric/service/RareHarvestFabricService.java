package com.midedor.cobblemonskilltree.fabric.service;

import com.midedor.cobblemonskilltree.reward.RareHarvestService;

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
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    private static final Set<String> MINT_COLOURS = Set.of(
            "red", "blue", "cyan", "pink", "green", "white"
    );

    private RareHarvestFabricService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(player instanceof class_3222 serverPlayer)) return;
            onBlockBreak(serverPlayer, state);
        });
    }

    private static void onBlockBreak(class_3222 player, class_2680 state) {
        class_2960 blockId = class_7923.field_41175.method_10221(state.method_26204());
        if (!"cobblemon".equals(blockId.method_12836())) return;

        String colour = mintColourFromBlockPath(blockId.method_12832());
        if (colour == null) return;

        class_2758 age = findAgeProperty(state);
        if (age == null) return;

        if (state.method_11654(age) < maxAge(age)) return;

        RareHarvestService.onMintHarvest(player, colour + "_mint_leaf");
    }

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

    private static class_2758 findAgeProperty(class_2680 state) {
        for (class_2769<?> property : state.method_28501()) {
            if (property instanceof class_2758 integerProperty
                    && "age".equals(property.method_11899())) {
                return integerProperty;
            }
        }
        return null;
    }

    private static int maxAge(class_2758 property) {
        int maximum = Integer.MIN_VALUE;
        for (Integer value : property.method_11898()) {
            maximum = Math.max(maximum, value);
        }
        return maximum == Integer.MIN_VALUE ? 0 : maximum;
    }
}
