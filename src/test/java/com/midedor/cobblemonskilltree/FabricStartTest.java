/*
 * Boots the server through the fabric entrypoints, then checks that startup wrote the config file
 * and registered the cobblemonskilltree command with its stats, mode and reset branches. It also
 * checks for a root test command, and that every reward and experience source name listed by
 * TestServer is in the skills mod registries under the cobblemonskilltree namespace.
 */
package com.midedor.cobblemonskilltree;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.tree.CommandNode;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.puffish.skillsmod.SkillsMod;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class FabricStartTest {
    @Test
    void fabricEntrypointsRegisterConfigCommandsAndTypes(@TempDir Path packs) throws Exception {
        Host host = TestServer.start(packs, "fabric");

        assertTrue(Files.exists(TestServer.CONFIG));
        CommandNode<CommandSourceStack> root = host.server().getCommands().getDispatcher().getRoot();
        for (String branch : new String[]{"stats", "mode", "reset"}) {
            // A missing cobblemonskilltree node makes getChild return null and the chained call
            // throw, so this loop also proves the root node exists; the branch name labels a
            // failure.
            assertNotNull(root.getChild("cobblemonskilltree").getChild(branch), branch);
        }
        assertNotNull(root.getChild("test"));
        TestServer.REWARD_TYPES.forEach(type -> assertTrue(SkillsMod.getInstance().getRewardTypes()
                .contains(ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", type)), type));
        TestServer.SOURCE_TYPES.forEach(type -> assertTrue(SkillsMod.getInstance().getExperienceSourceTypes()
                .contains(ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", type)), type));
    }
}
