/*
 * Mod entry point that loads configuration, registers the skill tree services and the rare harvest
 * hook, and adds the incubation hook only when the cobbreeding mod is present. It then attaches
 * both admin commands each time the server builds its command dispatcher.
 */
package com.midedor.cobblemonskilltree;

import com.midedor.cobblemonskilltree.command.SkillTreeCommand;
import com.midedor.cobblemonskilltree.command.SkillTreeStatsCommand;
import com.midedor.cobblemonskilltree.config.CobblemonSkillTreeConfig;
import com.midedor.cobblemonskilltree.service.CobblemonSkillTreeServices;
import com.midedor.cobblemonskilltree.service.QuickIncubationCobbreedingFabricService;
import com.midedor.cobblemonskilltree.service.RareHarvestFabricService;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;

public final class CobblemonSkillTreeFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        // Runs before any registration below, so any config reading those services do at
        // registration time sees loaded values.
        CobblemonSkillTreeConfig.load();
        CobblemonSkillTreeServices.registerAll();
        RareHarvestFabricService.register();
        // The loader check keeps the cobbreeding-dependent service from being registered when that
        // mod is not installed.
        if (FabricLoader.getInstance().isModLoaded("cobbreeding")) {
            QuickIncubationCobbreedingFabricService.register();
        }
        // The callback receives a fresh dispatcher each time commands are built, so both commands
        // are registered on every dispatcher rather than once.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            SkillTreeCommand.register(dispatcher);
            SkillTreeStatsCommand.register(dispatcher);
        });
    }
}
