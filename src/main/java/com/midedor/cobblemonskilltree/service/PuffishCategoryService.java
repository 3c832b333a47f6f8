package com.midedor.cobblemonskilltree.service;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class PuffishCategoryService {
    private PuffishCategoryService() {}

    public static void unlock(class_2168 source, class_3222 player, String category) {
        executeCategoryCommand(source, player, "unlock", category);
    }

    public static void lock(class_2168 source, class_3222 player, String category) {
        executeCategoryCommand(source, player, "lock", category);
    }

    public static void erase(class_2168 source, class_3222 player, String category) {
        executeCategoryCommand(source, player, "erase", category);
    }

    public static boolean resetSkills(class_2168 source, class_3222 player, String category) {
        if (source == null || player == null || category == null || category.isBlank()) {
            return false;
        }

        String command = "puffish_skills skills reset "
                + player.method_5820()
                + " "
                + categoryId(category);
        source.method_9211().method_3734().method_44252(source.method_9217(), command);
        return true;
    }

    private static void executeCategoryCommand(class_2168 source, class_3222 player, String action, String category) {
        if (source == null || player == null || action == null || action.isBlank() || category == null || category.isBlank()) {
            return;
        }

        String command = "puffish_skills category "
                + action
                + " "
                + player.method_5820()
                + " "
                + categoryId(category);
        source.method_9211().method_3734().method_44252(source.method_9217(), command);
    }

    private static String categoryId(String category) {
        return "cobblemonskilltree:" + category;
    }
}
