package com.midedor.cobblemonskilltree.reward;

import net.minecraft.server.level.ServerPlayer;

/**
 * Shared helper for harvest yield bonus rolls.
 *
 * bonusPercent 60 → 60% chance of +1 extra drop.
 * bonusPercent 150 → guaranteed +1 plus 50% chance of another.
 */
public final class HarvestYieldUtil {

    private HarvestYieldUtil() {}

    public static int rollExtra(ServerPlayer player, double bonusPercent) {
        if (player == null) {
            return 0;
        }

        if (bonusPercent <= 0.0) {
            return 0;
        }

        int extra = (int) Math.floor(bonusPercent / 100.0);
        double fraction = bonusPercent % 100.0;

        if (fraction > 0.0) {
            if (player.getRandom().nextDouble() < (fraction / 100.0)) {
                extra++;
            }
        }

        return extra;
    }
}
