/*
 * Reports fully grown Cobblemon mint harvests to RareHarvestService. register subscribes
 * onBlockBreak once. Each break by a server player is then checked for a cobblemon block whose
 * path names one of the mint colours, and for an integer "age" property at its highest value. Only
 * after both checks pass is RareHarvestService.onMintHarvest called, with a "<colour>_mint_leaf"
 * key. Breaking an unripe mint, or a mint block with no age property, reports nothing.
 */
package com.midedor.cobblemonskilltree.neoforge.service;

import com.midedor.cobblemonskilltree.reward.RareHarvestService;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class RareHarvestNeoForgeService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Colours recognised in mint block paths; the matched colour is also the prefix of the leaf
     * key passed on.
     */
    private static final Set<String> MINT_COLOURS = Set.of("red", "blue", "cyan", "pink", "green", "white");

    private RareHarvestNeoForgeService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        NeoForge.EVENT_BUS.addListener(RareHarvestNeoForgeService::onBlockBreak);
    }

    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        BlockState state = event.getState();
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());

        if (!"cobblemon".equals(blockId.getNamespace())) {
            return;
        }

        String colour = mintColourFromBlockPath(blockId.getPath());
        if (colour == null) {
            return;
        }

        IntegerProperty age = findAgeProperty(state);
        if (age == null) {
            return;
        }

        // Ripeness means the current age equals the property's highest allowed value, e.g. age 3
        // when the allowed values are 0 to 3.
        if (state.getValue(age) >= maxAge(age)) {
            RareHarvestService.onMintHarvest(player, colour + "_mint_leaf");
        }
    }

    private static String mintColourFromBlockPath(String path) {
        for (String colour : MINT_COLOURS) {
            // Three path shapes count for a colour: exactly "red_mint", a prefix such as
            // "red_mint_x", or a suffix such as "x_red_mint"; anything else returns null and the
            // break is ignored.
            if (path.equals(colour + "_mint")
                    || path.startsWith(colour + "_mint_")
                    || path.endsWith("_" + colour + "_mint")) {
                return colour;
            }
        }

        return null;
    }

    private static IntegerProperty findAgeProperty(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            // Both the IntegerProperty type and the exact name "age" are required, and the first
            // such property found is used.
            if (property instanceof IntegerProperty integerProperty && "age".equals(property.getName())) {
                return integerProperty;
            }
        }

        return null;
    }

    private static int maxAge(IntegerProperty property) {
        // Starting at MIN_VALUE lets any real value replace it; for values {0,1,2,3} the loop
        // yields 3, and with no values the method returns 0.
        int max = Integer.MIN_VALUE;

        for (Integer value : property.getPossibleValues()) {
            max = Math.max(max, value);
        }

        return max == Integer.MIN_VALUE ? 0 : max;
    }
}
