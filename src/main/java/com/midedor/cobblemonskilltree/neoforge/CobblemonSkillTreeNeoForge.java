/*
 * Sets up the mod on NeoForge. The constructor receives the mod event bus and registers the loot
 * modifier codecs on it. It then runs the shared common initialization and wires the command,
 * rare-harvest and mulch-craft services. It adds the Cobbreeding quick-incubation service only
 * when that mod is loaded.
 */
package com.midedor.cobblemonskilltree.neoforge;

import com.midedor.cobblemonskilltree.CobblemonSkillTree;
import com.midedor.cobblemonskilltree.neoforge.command.SkillTreeCommandRegistration;
import com.midedor.cobblemonskilltree.neoforge.loot.ModLootModifiers;
import com.midedor.cobblemonskilltree.neoforge.service.MulchCraftYieldService;
import com.midedor.cobblemonskilltree.neoforge.service.QuickIncubationCobbreedingNeoForgeService;
import com.midedor.cobblemonskilltree.neoforge.service.RareHarvestNeoForgeService;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;

@Mod("cobblemonskilltree")
public final class CobblemonSkillTreeNeoForge {
    public CobblemonSkillTreeNeoForge(IEventBus modEventBus) {
        System.out.println("[Cobblemon Skill Tree] NeoForge entrypoint loaded.");
        ModLootModifiers.register(modEventBus);
        CobblemonSkillTree.init();
        SkillTreeCommandRegistration.register();
        RareHarvestNeoForgeService.register();
        MulchCraftYieldService.register();
        // The Cobbreeding-specific service is registered only when the cobbreeding mod is present
        // in the mod list at construction time.
        if (ModList.get().isLoaded("cobbreeding")) {
            QuickIncubationCobbreedingNeoForgeService.register();
        }
        System.out.println("[Cobblemon Skill Tree] NeoForge setup complete.");
    }
}
