/*
 * Adds the shared skill tree and stats commands to the dispatcher each time NeoForge fires its
 * command registration event.
 */
package com.midedor.cobblemonskilltree.neoforge.command;

import com.midedor.cobblemonskilltree.command.SkillTreeCommand;
import com.midedor.cobblemonskilltree.command.SkillTreeStatsCommand;

import java.util.concurrent.atomic.AtomicBoolean;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class SkillTreeCommandRegistration {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private SkillTreeCommandRegistration() {
    }

    public static void register() {
        // The atomic flag lets only the first call add the listener, so repeated calls cannot
        // register both commands twice per event.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        NeoForge.EVENT_BUS.addListener(SkillTreeCommandRegistration::onRegisterCommands);
        System.out.println("[Cobblemon Skill Tree] Command registration listener registered.");
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        SkillTreeCommand.register(event.getDispatcher());
        SkillTreeStatsCommand.register(event.getDispatcher());
    }
}
