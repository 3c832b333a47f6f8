/*
 * Resets one skill category for a player by running the puffish_skills reset command as the given
 * source, using the player's scoreboard name. It returns false and runs nothing when an argument
 * is null or the category is blank.
 */
package com.midedor.cobblemonskilltree.service;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class SkillTreeResetService {
    private SkillTreeResetService() {
    }

    public static boolean reset(CommandSourceStack source, ServerPlayer target, String category) {
        if (source == null || target == null || category == null || category.isBlank()) {
            return false;
        }

        String command = "puffish_skills skills reset " + target.getScoreboardName() + ' ' + category;
        source.getServer().getCommands().performPrefixedCommand(source, command);
        // true means only that the command was sent, not that the reset succeeded.
        return true;
    }
}
