package com.midedor.cobblemonskilltree.reward;

import java.util.Map;

final class SpawnRarityWeights {
    private SpawnRarityWeights() {
    }

    static void apply(Map<String, Float> weights, int tier) {
        // Zero or negative tiers leave every weight unchanged.
        if (tier <= 0) {
            return;
        }

        // Each tier adds ten percent, so tier 3 turns a rare weight of 10 into 13.
        double multiplier = 1.0D + tier * 0.1D;
        for (String bucket : new String[]{"rare", "ultra-rare"}) {
            // Absent buckets stay absent.
            weights.computeIfPresent(bucket, (key, value) -> {
                double next = value.floatValue() * multiplier;
                // Keep the original weight if it is negative or the boosted value does not fit in a float
                if (value.floatValue() >= 0.0F && Double.isFinite(next) && next <= Float.MAX_VALUE) {
                    return (float) next;
                } else {
                    return value.floatValue();
                }
            });
        }
    }
}
