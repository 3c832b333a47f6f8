package com.midedor.cobblemonskilltree.service;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class SkillTreeResetService {
    private SkillTreeResetService() {
    }

    public static boolean reset(class_2168 source, class_3222 target, String category) {
        if (source == null || target == null || category == null || category.isBlank()) {
            return false;
        }

        String command = "puffish_skills skills reset " + target.method_5820() + ' ' + category;
        source.method_9211().method_3734().method_44252(source, command);
        return true;
    }
}
