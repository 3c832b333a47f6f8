/*
 * Adds a spawning influence to Cobblemon's player spawner factory. For each player, it reads the
 * current total spawn_rarity tier and, when positive, applies a BucketNormalizingInfluence built
 * from that tier to the spawn bucket weights. An AtomicBoolean makes sure the builder is added
 * only once.
 */
package com.midedor.cobblemonskilltree.reward;

import com.cobblemon.mod.common.api.spawning.influence.BucketNormalizingInfluence;
import com.cobblemon.mod.common.api.spawning.influence.SpawningInfluence;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawnerFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.level.ServerPlayer;

public final class SpawnRarityService {
	private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

	private SpawnRarityService() {
	}

	public static void register() {
		if (!REGISTERED.compareAndSet(false, true)) {
			return;
		}

		PlayerSpawnerFactory.INSTANCE.getInfluenceBuilders().add(SpawnRarityService::createInfluence);
	}

	/**
	 * The influence holds the player, but the tier is read again on each affectBucketWeights call,
	 * so reward changes apply without rebuilding the influence.
	 */
	private static SpawningInfluence createInfluence(ServerPlayer player) {
		return new SpawningInfluence() {
			@Override
			public void affectBucketWeights(Map<String, Float> bucketWeights) {
				if (bucketWeights == null || bucketWeights.isEmpty()) {
					return;
				}

				int tier = SpawnRarityReward.getTotalTier(player);

				if (tier <= 0) {
					return;
				}

				// A new influence is built on each call so it uses the tier just read. The other
				// two arguments are passed through unchanged.
				new BucketNormalizingInfluence(tier, 0.20f, 1.29f).affectBucketWeights(bucketWeights);
			}
		};
	}
}
