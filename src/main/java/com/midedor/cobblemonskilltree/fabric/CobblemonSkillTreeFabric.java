/*
 * Fabric entry point: it runs the shared `CobblemonSkillTree.init()` first, then registers the
 * skill-tree commands and the rare-harvest, mulch-craft and harvest-yield services.
 */
package com.midedor.cobblemonskilltree.fabric;

import com.midedor.cobblemonskilltree.CobblemonSkillTree;
import com.midedor.cobblemonskilltree.fabric.command.SkillTreeCommandRegistration;
import com.midedor.cobblemonskilltree.fabric.service.HarvestYieldFabricService;
import com.midedor.cobblemonskilltree.fabric.service.MulchCraftYieldFabricService;
import com.midedor.cobblemonskilltree.fabric.service.QuickIncubationCobbreedingFabricService;
import com.midedor.cobblemonskilltree.fabric.service.RareHarvestFabricService;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public final class CobblemonSkillTreeFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        CobblemonSkillTree.init();
        SkillTreeCommandRegistration.register();
        RareHarvestFabricService.register();
        MulchCraftYieldFabricService.register();
        HarvestYieldFabricService.register();

        // The quick-incubation service refers to the cobbreeding `PokemonEgg` type, so it is
        // registered only when that mod is loaded.
        if (FabricLoader.getInstance().isModLoaded("cobbreeding")) {
            QuickIncubationCobbreedingFabricService.register();
        }
    }
}
