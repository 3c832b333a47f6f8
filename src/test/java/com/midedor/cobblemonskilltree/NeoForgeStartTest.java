/*
 * Starts a NeoForge server on an empty data pack directory and checks what the mod registers at
 * startup. These are the harvest_yield loot modifier codec under the mod's namespace, 26 loaded
 * loot modifiers, and the stats, mode and reset branches of the cobblemonskilltree command. Every
 * reward and experience source type listed in TestServer must also be known to puffish_skills, and
 * no console line may begin with "[neoforge]".
 */
package com.midedor.cobblemonskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midedor.cobblemonskilltree.neoforge.loot.HarvestYieldLootModifier;
import com.mojang.brigadier.tree.CommandNode;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.puffish.skillsmod.SkillsMod;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class NeoForgeStartTest {
    @Test
    void modClassRegistersLootModifierCodecCommandsAndTypes(@TempDir Path packs) throws Exception {
        Host host = TestServer.start(packs, "neoforge");

        // assertSame requires the very CODEC instance from HarvestYieldLootModifier, not just an
        // equal one.
        assertSame(HarvestYieldLootModifier.CODEC, NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS
                .get(ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", "harvest_yield")));
        assertEquals(26, host.lootModifiers().getAllLootMods().size());
        assertTrue(host.output().stream().noneMatch(line -> line.startsWith("[neoforge]")));
        CommandNode<CommandSourceStack> root = host.server().getCommands().getDispatcher().getRoot();
        for (String branch : new String[]{"stats", "mode", "reset"}) {
            assertNotNull(root.getChild("cobblemonskilltree").getChild(branch), branch);
        }
        TestServer.REWARD_TYPES.forEach(type -> assertTrue(SkillsMod.getInstance().getRewardTypes()
                .contains(ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", type)), type));
        TestServer.SOURCE_TYPES.forEach(type -> assertTrue(SkillsMod.getInstance().getExperienceSourceTypes()
                .contains(ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", type)), type));
    }
}
