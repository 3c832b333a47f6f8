/*
 * NeoForge constructs this entry point once at mod load; the constructor loads the configuration,
 * registers services (one of them only when another mod is present), and defers command
 * registration to a game-bus event.
 */
package com.midedor.cobblemonskilltree;

import com.midedor.cobblemonskilltree.command.SkillTreeCommand;
import com.midedor.cobblemonskilltree.command.SkillTreeStatsCommand;
import com.midedor.cobblemonskilltree.config.CobblemonSkillTreeConfig;
import com.midedor.cobblemonskilltree.service.CobblemonSkillTreeServices;
import com.midedor.cobblemonskilltree.service.QuickIncubationCobbreedingNeoForgeService;
import com.midedor.cobblemonskilltree.service.RareHarvestNeoForgeService;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("cobblemonskilltree")
public final class CobblemonSkillTreeNeoForge {
    public CobblemonSkillTreeNeoForge(IEventBus modEventBus, ModContainer modContainer) {
        // Configuration is loaded before any service registration below.
        CobblemonSkillTreeConfig.load();
        CobblemonSkillTreeServices.registerAll();
        RareHarvestNeoForgeService.register();

        // The incubation service is registered only when a mod with id cobbreeding is loaded;
        // otherwise it is skipped entirely.
        if (ModList.get().isLoaded("cobbreeding")) {
            QuickIncubationCobbreedingNeoForgeService.register();
        }

        // The listener goes on the game bus, not modEventBus, because that is where
        // RegisterCommandsEvent fires, once each time the server builds its command tree.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    /**
     * Both commands register on the same dispatcher supplied by the event.
     */
    private void registerCommands(RegisterCommandsEvent event) {
        SkillTreeCommand.register(event.getDispatcher());
        SkillTreeStatsCommand.register(event.getDispatcher());
    }
}
