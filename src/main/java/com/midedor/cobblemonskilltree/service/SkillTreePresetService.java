/*
 * Resets a player to a skill-tree preset. It erases and then locks every mode category, then on
 * the server task queue clears modifiers through CpsaModifierCleanupService and unlocks "default"
 * or "full". Returns false for any null argument, and otherwise true without waiting for the
 * queued work.
 */
package com.midedor.cobblemonskilltree.service;

import com.midedor.cobblemonskilltree.command.SkillTreeMode;
import com.midedor.cobblemonskilltree.util.Constants;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class SkillTreePresetService {
    private SkillTreePresetService() {
    }

    public static boolean apply(CommandSourceStack source, ServerPlayer target, SkillTreeMode mode) {
        if (source == null || target == null || mode == null) {
            return false;
        }

        Constants.ALL_MODE_CATEGORIES.forEach(category -> PuffishCategoryService.erase(source, target, category));
        Constants.ALL_MODE_CATEGORIES.forEach(category -> PuffishCategoryService.lock(source, target, category));

        // This work runs later through execute. Modes other than DEFAULT and FULL unlock nothing,
        // so every category stays locked.
        source.getServer().execute(() -> {
            CpsaModifierCleanupService.resetAll(target);
            switch (mode) {
                case DEFAULT -> PuffishCategoryService.unlock(source, target, "default");
                case FULL -> PuffishCategoryService.unlock(source, target, "full");
                default -> {
                }
            }
        });

        return true;
    }
}
