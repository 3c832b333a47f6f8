/*
 * Adds a per-player spawning influence that boosts the weight of spawn details whose labels match
 * the player's SpawnWeightReward percent.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawnerFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class SpawnWeightService {
	/**
	 * Keeps register idempotent so the builder is added to the factory list only once.
	 */
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	private SpawnWeightService() {
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		PlayerSpawnerFactory.INSTANCE.getInfluenceBuilders().add(SpawnWeightService::createInfluence);
	}

	/**
	 * The influence holds the player it was built for and reads that player's UUID on every weight
	 * query.
	 */
	private static SpawningInfluence createInfluence(ServerPlayer player) {
		return new SpawningInfluence() {
			@Override
			public float affectWeight(SpawnDetail detail, SpawnablePosition spawnablePosition, float weight) {
				if (detail == null || weight <= 0.0f) {
					return weight;
				}

				List<String> labels = detail.getLabels();
				if (labels == null || labels.isEmpty()) {
					return weight;
				}

				int addedPercent = SpawnWeightReward.getHighestMatchingPercent(player.getUUID(), labels);
				if (addedPercent <= 0) {
					return weight;
				}

				// Example: weight 10 with 50% gives 10 * 1.5 = 15. Zero or negative weights and
				// empty label lists pass through unchanged.
				return weight * (1.0f + addedPercent / 100.0f);
			}
		};
	}
}
