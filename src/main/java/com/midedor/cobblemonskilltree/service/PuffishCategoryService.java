/*
 * Controls Puffish Skills categories by running its server commands rather than calling an API.
 * Each public method builds a "puffish_skills ..." command line from the player's scoreboard name
 * and the category under the cobblemonskilltree namespace, then dispatches it as the given source
 * with feedback suppressed. Missing or blank arguments skip the command.
 */
package com.midedor.cobblemonskilltree.service;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class PuffishCategoryService {
    private PuffishCategoryService() {}

    public static void unlock(CommandSourceStack source, ServerPlayer player, String category) {
        executeCategoryCommand(source, player, "unlock", category);
    }

    public static void lock(CommandSourceStack source, ServerPlayer player, String category) {
        executeCategoryCommand(source, player, "lock", category);
    }

    public static void erase(CommandSourceStack source, ServerPlayer player, String category) {
        executeCategoryCommand(source, player, "erase", category);
    }

    /**
     * true means only that the command was dispatched, not that the reset succeeded; false is
     * returned only for missing or blank arguments.
     */
    public static boolean resetSkills(CommandSourceStack source, ServerPlayer player, String category) {
        if (source == null || player == null || category == null || category.isBlank()) {
            return false;
        }

        String command = "puffish_skills skills reset "
                + player.getScoreboardName()
                + " "
                + categoryId(category);
        // withSuppressedOutput keeps the command's feedback messages from reaching whoever the
        // source is.
        source.getServer().getCommands().performPrefixedCommand(source.withSuppressedOutput(), command);
        return true;
    }

    private static void executeCategoryCommand(CommandSourceStack source, ServerPlayer player, String action, String category) {
        // Invalid input is dropped silently, so callers of lock, unlock and erase get no signal
        // that nothing ran.
        if (source == null || player == null || action == null || action.isBlank() || category == null || category.isBlank()) {
            return;
        }

        String command = "puffish_skills category "
                + action
                + " "
                + player.getScoreboardName()
                + " "
                + categoryId(category);
        source.getServer().getCommands().performPrefixedCommand(source.withSuppressedOutput(), command);
    }

    /**
     * Example: "fire" becomes "cobblemonskilltree:fire"; the category text is inserted without any
     * checks.
     */
    private static String categoryId(String category) {
        return "cobblemonskilltree:" + category;
    }
}
