/*
 * Hooks Cobblemon's shiny chance calculation once and shrinks a player's shiny value by a
 * percentage. The percentage is the player's global bonus plus the largest bonus among the
 * Pokémon's types, both looked up by player UUID through ShinyOddsReward. The UUID is read by
 * reflection, and any missing player, UUID or positive bonus leaves the chance as it was.
 */
package com.midedor.cobblemonskilltree.service;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ShinyOddsService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private ShinyOddsService() {
    }

    public static void register() {
        // compareAndSet lets only the first call subscribe, so calling register again never stacks
        // a second modifier.
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.SHINY_CHANCE_CALCULATION.subscribe(event -> {
            event.addModificationFunction((chance, player, pokemon) -> {
                if (player == null || chance == null || chance <= 0.0F) {
                    return chance;
                }

                UUID playerId = getPlayerUUID(player);
                if (playerId == null) {
                    return chance;
                }

                // Global and type bonuses add together: for example, global 10 plus type 25 gives
                // 35, and a chance of 8192 becomes 8192 × 0.65 = 5324.8.
                double reductionPercent = ShinyOddsReward.getGlobalPercent(playerId)
                        + highestMatchingTypePercent(playerId, pokemon);
                if (reductionPercent <= 0.0D) {
                    return chance;
                }

                // The chance is a "1 in N" value, so lowering it improves the odds; never below 1
                double reduction = Math.min(99.0D, Math.max(0.0D, reductionPercent));
                // Capping at 99 keeps at least 1% of the original value: a 150% total is treated
                // as 99, so 8192 becomes 81.92.
                return (float) Math.max(1.0D, chance * (1.0D - reduction / 100.0D));
            });
        });
    }

    private static double highestMatchingTypePercent(UUID playerId, Pokemon pokemon) {
        if (pokemon == null) {
            return 0.0D;
        }
        double best = 0.0D;
        // Dual-type Pokémon use only their best-rewarded type, not the sum of both.
        for (ElementalType type : pokemon.getTypes()) {
            best = Math.max(best, ShinyOddsReward.getTypePercent(playerId, type.showdownId()));
        }
        return best;
    }

    /**
     * Tries getUUID first and then getUuid. A missing method, a thrown exception or a non-UUID
     * result falls through, and null makes the caller return the chance unchanged.
     */
    private static UUID getPlayerUUID(Object playerObject) {
        for (String methodName : new String[]{"getUUID", "getUuid"}) {
            try {
                Method method = playerObject.getClass().getMethod(methodName);
                Object value = method.invoke(playerObject);
                if (value instanceof UUID uuid) {
                    return uuid;
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }
}
