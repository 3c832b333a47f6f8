/*
 * Gives players who win a Cobblemon battle a chance at a full party heal. register subscribes
 * onBattleVictory to the battle victory event once. For each battle player found among the
 * winners, trySecondWind clamps the chance from SecondWindReward to 0–1 and rolls against it. On
 * success it hands the heal command, the healing sound and a chat message to the server to run.
 * While DEBUG is set, both failures and procs are printed to standard output.
 */
package com.midedor.cobblemonskilltree.service.battle;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class SecondWindService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    private static final boolean DEBUG = true;
    private static final class_2960 HEALING_SOUND_ID = class_2960.method_60655("cobblemon", "block.healing_machine.active");

    private SecondWindService() {
    }

    public static void register() {
        // compareAndSet lets only the first call subscribe, so calling register again never adds a
        // second listener that would roll twice for one win.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.BATTLE_VICTORY.subscribe(SecondWindService::onBattleVictory);
    }

    private static void onBattleVictory(BattleVictoryEvent event) {
        if (event == null || event.getBattle() == null) {
            return;
        }

        for (class_3222 player : event.getBattle().getPlayers()) {
            if (player == null || !didPlayerWin(event, player)) {
                continue;
            }

            trySecondWind(player);
        }
    }

    private static boolean didPlayerWin(BattleVictoryEvent event, class_3222 player) {
        // A player counts as a winner when any non-null winning actor reports isForPlayer for
        // them; with no match, or no winners at all, the result is false.
        for(BattleActor winner : event.getWinners()) {
            if (winner == null || !winner.isForPlayer(player)){
                continue;
            }
            return true;
        }
        return false;
    }

    private static void trySecondWind(class_3222 player) {
        // Clamping keeps out-of-range values usable: -0.2 becomes 0.0 and returns at once, and 1.5
        // becomes 1.0.
        double chance = Math.min(1.0, Math.max(0.0, SecondWindReward.getChance(player.method_5667())));
        if (chance <= 0.0) {
            return;
        }

        double roll = player.method_59922().method_43058();
        // The roll must fall below the chance to proc: with a chance of 0.25, a roll of 0.3 fails
        // and a roll of 0.1 heals.
        if (roll >= chance) {
            if (DEBUG) {
                System.out.println("[Cobblemon Skill Tree] Second Wind ["+ player.method_7334().getName() +"]: failed. Roll=" + roll + ", chance=" + chance);
            }
            return;
        }

        MinecraftServer server = player.method_5682();
        if (server == null) {
            return;
        }

        String command = "healpokemon " + player.method_7334().getName();
        // The command, sound and message are queued as one task for the server instead of running
        // inside the event callback.
        server.execute(() -> {
            server.method_3734().method_44252(server.method_3739().method_9217(), command);

            class_3414 healingSound = class_7923.field_41172.method_10223(HEALING_SOUND_ID);
            player.method_17356(healingSound, class_3419.field_15248, 1.0f, 1.0f);

            player.method_43496(class_2561.method_43470("Second Wind! Your party was fully healed."));
            if (DEBUG) {
                System.out.println("[Cobblemon Skill Tree] Second Wind proc for " + player.method_7334().getName());
            }
        });
    }
}
