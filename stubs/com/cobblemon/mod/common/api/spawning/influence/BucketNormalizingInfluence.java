// Stand-in for Cobblemon's BucketNormalizingInfluence: flattens the bucket weights toward equal, moving weight from
// common to rarer buckets as the tier rises. The stand-in's own plain rule: strength = min(maxStrength, tier *
// strengthPerTier); each positive weight w becomes w^(1 / (1 + strength)), then all are scaled so their total is
// unchanged (strength 0: no change; the order of the buckets never flips).
package com.cobblemon.mod.common.api.spawning.influence;

import java.util.LinkedHashMap;
import java.util.Map;

public class BucketNormalizingInfluence implements SpawningInfluence {
    private final int tier;
    private final float strengthPerTier;
    private final float maxStrength;

    public BucketNormalizingInfluence(int tier, float strengthPerTier, float maxStrength) {
        this.tier = tier;
        this.strengthPerTier = strengthPerTier;
        this.maxStrength = maxStrength;
    }

    public float getStrength() {
        return Math.max(0.0F, Math.min(maxStrength, tier * strengthPerTier));
    }

    @Override
    public void affectBucketWeights(Map<String, Float> bucketWeights) {
        double exponent = 1.0D / (1.0D + getStrength());
        double total = 0.0D;
        double flattenedTotal = 0.0D;
        Map<String, Double> flattened = new LinkedHashMap<>();
        for (Map.Entry<String, Float> entry : bucketWeights.entrySet()) {
            float weight = entry.getValue() == null ? 0.0F : entry.getValue();
            if (weight > 0.0F && Float.isFinite(weight)) {
                double value = Math.pow(weight, exponent);
                flattened.put(entry.getKey(), value);
                total += weight;
                flattenedTotal += value;
            }
        }
        if (flattened.isEmpty() || !(flattenedTotal > 0.0D) || !Double.isFinite(flattenedTotal)) {
            return;
        }
        double scale = total / flattenedTotal;
        flattened.forEach((bucket, value) -> bucketWeights.put(bucket, (float) (value * scale)));
    }
}
