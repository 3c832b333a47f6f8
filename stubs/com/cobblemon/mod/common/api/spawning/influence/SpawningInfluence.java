// Stand-in for Cobblemon's SpawningInfluence: something that changes spawning near a player; every hook does nothing by default.
package com.cobblemon.mod.common.api.spawning.influence;

import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.position.SpawnablePosition;

import java.util.Map;

public interface SpawningInfluence {
    // Bucket name (e.g. "common", "rare") to weight; an influence may change the weights in place.
    default void affectBucketWeights(Map<String, Float> bucketWeights) {
    }

    // The weight of one spawn detail at a position, after this influence.
    default float affectWeight(SpawnDetail detail, SpawnablePosition spawnablePosition, float weight) {
        return weight;
    }
}
