/*
 * Gives each battle winner a chance to have their party healed. register subscribes
 * onBattleVictory once. For every player in the battle who is among the winners, trySecondWind
 * rolls that player's chance and on success schedules applySecondWind, which runs the healpokemon
 * command for the player's name, plays the healing machine sound and sends a chat message.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class SecondWindService {
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
	private static final ResourceLocation HEALING_SOUND_ID =
		ResourceLocation.fromNamespaceAndPath("cobblemon", "block.healing_machine.active");

	private SecondWindService() {
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		CobblemonEvents.BATTLE_VICTORY.subscribe(SecondWindService::onBattleVictory);
	}

	private static void onBattleVictory(BattleVictoryEvent event) {
		if (event.getBattle() == null) {
			return;
		}

		for (ServerPlayer player : event.getBattle().getPlayers()) {
			// Players not represented by any winning actor, and null entries, get no roll.
			if (player == null || !didPlayerWin(event, player)) {
				continue;
			}
			trySecondWind(player);
		}
	}

	private static boolean didPlayerWin(BattleVictoryEvent event, ServerPlayer player) {
		for (BattleActor winner : event.getWinners()) {
			if (winner == null) {
				continue;
			}
			if (winner.isForPlayer(player)) {
				return true;
			}
		}
		return false;
	}

	private static void trySecondWind(ServerPlayer player) {
		// With a chance of 0.4, rolls in [0, 0.4) heal and higher rolls do not.
		final double chance = Math.min(1.0, Math.max(0.0, SecondWindReward.getChance(player.getUUID())));
		if (chance <= 0.0) {
			return;
		}

		final double roll = player.getRandom().nextDouble();
		if (roll >= chance) {
			return;
		}

		final MinecraftServer server = player.getServer();
		if (server == null) {
			return;
		}

		final String command = "healpokemon " + player.getGameProfile().getName();
		// Handing the work to the server's executor keeps the command, sound and message on the
		// server thread.
		server.execute(() -> applySecondWind(server, player, command));
	}

	private static void applySecondWind(MinecraftServer server, ServerPlayer player, String command) {
		// Uses the server's own command source with output suppressed, so the command's feedback
		// to its source is not shown.
		server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSuppressedOutput(), command);
		SoundEvent healingSound = BuiltInRegistries.SOUND_EVENT.get(HEALING_SOUND_ID);
		player.playNotifySound(healingSound, SoundSource.PLAYERS, 1.0f, 1.0f);
		player.sendSystemMessage(Component.literal("Second Wind! Your party was fully healed."));
	}
}
