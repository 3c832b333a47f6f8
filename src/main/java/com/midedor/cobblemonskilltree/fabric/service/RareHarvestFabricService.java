/*
 * Listens for blocks broken by server players and detects fully grown coloured mint crops in the
 * cobblemon namespace. For these it calls `RareHarvestService.onMintHarvest` with the matching
 * `<colour>_mint_leaf` name. Maturity is read from the block's integer `age` property, compared
 * against that property's largest allowed value.
 */
package com.midedor.cobblemonskilltree.fabric.service;

import com.midedor.cobblemonskilltree.reward.RareHarvestService;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.core.registries.BuiltInRegistries;

public final class RareHarvestFabricService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    /**
     * Colours recognised in block paths; a colour not listed here never triggers a rare harvest.
     */
    private static final Set<String> MINT_COLOURS = Set.of(
            "red", "blue", "cyan", "pink", "green", "white"
    );

    private RareHarvestFabricService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        // The `AFTER` callback fires once the block is already broken, so `state` is the state the
        // block had before removal.
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(player instanceof ServerPlayer serverPlayer)) return;
            onBlockBreak(serverPlayer, state);
        });
    }

    private static void onBlockBreak(ServerPlayer player, BlockState state) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (!"cobblemon".equals(blockId.getNamespace())) return;

        String colour = mintColourFromBlockPath(blockId.getPath());
        if (colour == null) return;

        IntegerProperty age = findAgeProperty(state);
        if (age == null) return;

        // Only the maximum age counts as harvested; for example, with ages 0 to 3, states at 0, 1
        // or 2 are ignored.
        if (state.getValue(age) < maxAge(age)) return;

        RareHarvestService.onMintHarvest(player, colour + "_mint_leaf");
    }

    /**
     * Accepts a path that equals `<colour>_mint`, starts with `<colour>_mint_`, or ends with
     * `_<colour>_mint`; for example, `blue_mint` gives `blue`, while a plain `mint` path gives
     * null.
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

    private static IntegerProperty findAgeProperty(BlockState state) {
        for (Property<?> property : state.getProperties()) {
            if (property instanceof IntegerProperty integerProperty
                    && "age".equals(property.getName())) {
                return integerProperty;
            }
        }
        return null;
    }

    /**
     * Scans the allowed values rather than assuming a fixed range, so any age property declared on
     * the block works.
     */
    private static int maxAge(IntegerProperty property) {
        int maximum = Integer.MIN_VALUE;
        for (Integer value : property.getPossibleValues()) {
            maximum = Math.max(maximum, value);
        }
        // An empty value set would leave the sentinel in place, so 0 is returned instead.
        return maximum == Integer.MIN_VALUE ? 0 : maximum;
    }
}
