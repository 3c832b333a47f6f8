/*
 * Grants a bonus item of a different kind when a player harvests an apricorn, a berry or a mint
 * leaf. register hooks the two Cobblemon harvest events once, and mint harvests come in through
 * the public onMintHarvest call. Every path ends in awardDifferentFamilyMember, which rolls the
 * player's chance and on success gives one random member of the same family, never the one just
 * harvested.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class RareHarvestService {
	/**
	 * Set on the first register call so the handlers are subscribed only once.
	 */
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	private static final List<String> APRICORNS = List.of(
		"red_apricorn", "yellow_apricorn", "green_apricorn",
		"blue_apricorn", "pink_apricorn", "black_apricorn", "white_apricorn"
	);

	private static final List<String> MINT_LEAVES = List.of(
		"red_mint_leaf", "blue_mint_leaf", "cyan_mint_leaf",
		"pink_mint_leaf", "green_mint_leaf", "white_mint_leaf"
	);

	private RareHarvestService() {
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		CobblemonEvents.APRICORN_HARVESTED.subscribe(RareHarvestService::onApricornHarvest);
		CobblemonEvents.BERRY_HARVEST.subscribe(RareHarvestService::onBerryHarvest);
	}

	private static void onApricornHarvest(ApricornHarvestEvent event) {
		if (event.getPlayer() == null || event.getWorld() == null || event.getPos() == null) {
			return;
		}
		BlockState state = event.getWorld().getBlockState(event.getPos());
		ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		String harvested = apricornFromBlockPath(blockId.getPath());
		if (harvested == null) {
			return;
		}
		awardDifferentFamilyMember(event.getPlayer(), harvested, APRICORNS);
	}

	private static String apricornFromBlockPath(String path) {
		// Returns the first entry whose colour and the word "apricorn" both appear in the block
		// path, e.g. "red" in "red_apricorn" gives "red_apricorn"; null if none match.
		for (String apricorn : APRICORNS) {
			String colour = apricorn.replace("_apricorn", "");
			if (path.contains(colour) && path.contains("apricorn")) {
				return apricorn;
			}
		}
		return null;
	}

	private static void onBerryHarvest(BerryHarvestEvent event) {
		if (event.getPlayer() == null || event.getBerry() == null || event.getBerry().getIdentifier() == null) {
			return;
		}
		String harvested = normalizeBerryName(event.getBerry().getIdentifier().getPath());
		// The berry family is rebuilt on each harvest from every registered cobblemon item path
		// ending in "_berry".
		List<String> berries = new ArrayList<>();
		for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
			if (!"cobblemon".equals(id.getNamespace())) {
				continue;
			}
			if (id.getPath().endsWith("_berry")) {
				berries.add(id.getPath());
			}
		}
		awardDifferentFamilyMember(event.getPlayer(), harvested, berries);
	}

	/**
	 * Expects the leaf's item path, e.g. "red_mint_leaf", which is then left out of the reward
	 * choices.
	 */
	public static void onMintHarvest(ServerPlayer player, String harvestedMintLeaf) {
		if (player == null || harvestedMintLeaf == null) {
			return;
		}
		awardDifferentFamilyMember(player, harvestedMintLeaf, MINT_LEAVES);
	}

	private static void awardDifferentFamilyMember(ServerPlayer player, String harvested, List<String> family) {
		if (!roll(player)) {
			return;
		}
		// Only family members other than the harvested one that are registered cobblemon items can
		// be picked; with none left, nothing is given.
		List<String> choices = family.stream()
			.filter(name -> !name.equals(harvested))
			.filter(RareHarvestService::itemExists)
			.toList();
		if (choices.isEmpty()) {
			return;
		}
		String selected = choices.get(player.getRandom().nextInt(choices.size()));
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("cobblemon", selected);
		Item item = BuiltInRegistries.ITEM.get(id);
		ItemStack bonus = new ItemStack(item, 1);
		// If the inventory cannot take the stack, it is dropped at the player instead.
		if (!player.getInventory().add(bonus)) {
			player.drop(bonus, false);
		}
	}

	private static boolean roll(ServerPlayer player) {
		double chance = RareHarvestReward.getChance(player.getUUID());
		// The chance is clamped to [0, 1] and nextDouble lies in [0, 1), so 0.25 succeeds on about
		// one harvest in four and 1.0 or more always succeeds.
		if (chance <= 0.0) {
			return false;
		}
		return player.getRandom().nextDouble() < Math.min(1.0, Math.max(0.0, chance));
	}

	private static boolean itemExists(String path) {
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("cobblemon", path);
		return BuiltInRegistries.ITEM.containsKey(id);
	}

	private static String normalizeBerryName(String path) {
		// Adds the suffix only when it is missing, so "oran" becomes "oran_berry" and matches the
		// item paths collected above.
		if (path.endsWith("_berry")) {
			return path;
		}
		return path + "_berry";
	}
}
