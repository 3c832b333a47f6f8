/*
 * Sets a player's score to 0 in the cpsa_<name> objective for every modifier name recorded by
 * CpsaModifierReward, skipping objectives that do not exist on the server scoreboard. It then logs
 * how many modifier names it went through.
 */
package com.midedor.cobblemonskilltree.service;

import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.ScoreAccess;
import net.minecraft.server.MinecraftServer;

public final class CpsaModifierCleanupService {
    private static final String PREFIX = "cpsa_";

    private CpsaModifierCleanupService() {
    }

    public static void resetAll(ServerPlayer player) {
        if (player == null) {
            return;
        }

        for (String modifier :
                CpsaModifierReward.getRegisteredModifiers()) {
            reset(player, modifier);
        }

        // The logged count is the size of a fresh snapshot, so it includes modifiers whose
        // objective was missing and left untouched.
        System.out.println(
                "[Cobblemon Skill Tree] Reset "
                        + CpsaModifierReward
                        .getRegisteredModifiers()
                        .size()
                        + " CPSA modifiers for "
                        + player.getGameProfile().getName()
        );
    }

    private static void reset(
            ServerPlayer player,
            String modifier
    ) {
        if (player == null || modifier == null || modifier.isBlank()) {
            return;
        }

        // A player with no server reference is skipped.
        MinecraftServer server = player.getServer();

        if (server == null) {
            return;
        }

        Scoreboard scoreboard = server.getScoreboard();

        String objectiveName = PREFIX + modifier;

        Objective objective =
                scoreboard.getObjective(objectiveName);

        // No objective is created here; only objectives that already exist are reset.
        if (objective == null) {
            return;
        }

        // The player's score entry is created if it is absent, so the score ends at 0 in either
        // case.
        ScoreAccess score =
                scoreboard.getOrCreatePlayerScore(player, objective);

        score.set(0);
    }
}
