package com.midedor.cobblemonskilltree.service;

import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_3222;
import net.minecraft.class_9014;
import net.minecraft.server.MinecraftServer;

public final class CpsaModifierCleanupService {
    private static final String PREFIX = "cpsa_";

    private CpsaModifierCleanupService() {
    }

    public static void resetAll(class_3222 player) {
        if (player == null) {
            return;
        }

        for (String modifier :
                CpsaModifierReward.getRegisteredModifiers()) {
            reset(player, modifier);
        }

        System.out.println(
                "[Cobblemon Skill Tree] Reset "
                        + CpsaModifierReward
                        .getRegisteredModifiers()
                        .size()
                        + " CPSA modifiers for "
                        + player.method_7334().getName()
        );
    }

    private static void reset(
            class_3222 player,
            String modifier
    ) {
        if (player == null || modifier == null || modifier.isBlank()) {
            return;
        }

        MinecraftServer server = player.method_5682();

        if (server == null) {
            return;
        }

        class_269 scoreboard = server.method_3845();

        String objectiveName = PREFIX + modifier;

        class_266 objective =
                scoreboard.method_1170(objectiveName);

        if (objective == null) {
            return;
        }

        class_9014 score =
                scoreboard.method_1180(player, objective);

        score.method_55410(0);
    }
}
