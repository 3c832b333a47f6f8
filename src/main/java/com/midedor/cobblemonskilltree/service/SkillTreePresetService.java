package com.midedor.cobblemonskilltree.service;

import com.midedor.cobblemonskilltree.command.SkillTreeMode;
import com.midedor.cobblemonskilltree.util.Constants;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class SkillTreePresetService {
    private SkillTreePresetService() {
    }

    public static boolean apply(class_2168 source, class_3222 target, SkillTreeMode mode) {
        if (source == null || target == null || mode == null) {
            return false;
        }

        Constants.ALL_MODE_CATEGORIES.forEach(category -> PuffishCategoryService.erase(source, target, category));
        Constants.ALL_MODE_CATEGORIES.forEach(category -> PuffishCategoryService.lock(source, target, category));

        source.method_9211().execute(() -> {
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
