/*
 * Hooks Cobblemon's loot-drop event to add extra drops for players whose treasure hunter reward is
 * active. When a wild Pokémon entity drops loot for a player, the same loot table is rolled once
 * more. The extra roll uses that table's own amount and the same Pokémon, and its entries are
 * appended to the event's drop list. Any failed check leaves the event untouched.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.drop.DropEntry;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class TreasureHunterService {
	/**
	 * Ensures the event handler is subscribed once, even if register is called repeatedly.
	 */
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	private TreasureHunterService() {
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		CobblemonEvents.LOOT_DROPPED.subscribe(TreasureHunterService::onLootDropped);
	}

	private static void onLootDropped(LootDroppedEvent event) {
		if (event.getTable() == null || event.getDrops() == null) {
			return;
		}

		// Only Pokémon entities qualify, and of those only wild ones. Owned Pokémon never produce
		// bonus loot.
		if (!(event.getEntity() instanceof PokemonEntity pokemonEntity)) {
			return;
		}

		if (!pokemonEntity.getPokemon().isWild()) {
			return;
		}

		ServerPlayer player = event.getPlayer();
		if (player == null) {
			return;
		}

		// The active state comes from the static totals kept by TreasureHunterReward.
		if (!TreasureHunterReward.isActive(player.getUUID())) {
			return;
		}

		// This is a second, independent roll of the table. Its result may differ from the original
		// drops and may be empty.
		List<DropEntry> bonusDrops = event.getTable().getDrops(
				event.getTable().getAmount(),
				pokemonEntity.getPokemon()
		);

		event.getDrops().addAll(bonusDrops);
	}
}
