/*
 * Holds the deferred register for global loot modifier codecs in the cobblemonskilltree namespace,
 * with a harvest_yield entry that points to HarvestYieldLootModifier's codec.
 */
package com.midedor.cobblemonskilltree.neoforge.loot;

import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModLootModifiers {
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> REGISTRY =
            DeferredRegister.create(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "cobblemonskilltree");

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<HarvestYieldLootModifier>> HARVEST_YIELD =
            REGISTRY.register("harvest_yield", () -> HarvestYieldLootModifier.CODEC);

    private ModLootModifiers() {
    }

    public static void register(IEventBus modEventBus) {
        // Attaching the register to the mod event bus lets its entries be created when registries
        // are built; HARVEST_YIELD.get() has no value to return before then.
        REGISTRY.register(modEventBus);
        System.out.println("[Cobblemon Skill Tree] NeoForge loot modifiers registered.");
    }
}
