/*
 * Adds a Fabric command-registration listener that puts the skill tree and stats commands into the
 * dispatcher each time the event fires.
 */
package com.midedor.cobblemonskilltree.fabric.command;

import com.midedor.cobblemonskilltree.command.SkillTreeCommand;
import com.midedor.cobblemonskilltree.command.SkillTreeStatsCommand;

import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public final class SkillTreeCommandRegistration {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private SkillTreeCommandRegistration() {
    }

    public static void register() {
        // Only the first call, even across threads, gets past this check; later calls return, so
        // the listener is not added twice and the commands are not registered twice per event.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            SkillTreeCommand.register(dispatcher);
            SkillTreeStatsCommand.register(dispatcher);
        });
    }
}
