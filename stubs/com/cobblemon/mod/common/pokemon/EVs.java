// Stand-in for Cobblemon's EVs: a Pokémon's effort values, 0..252 per stat and at most 510 in all (0 until gained).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.HashMap;
import java.util.Map;

public class EVs {
    public static final int MAX_STAT_VALUE = 252;
    public static final int MAX_TOTAL_VALUE = 510;

    private final Map<Stat, Integer> values = new HashMap<>();

    public int getOrDefault(Stat stat) {
        return values.getOrDefault(stat, 0);
    }

    public void set(Stat stat, int value) {
        values.put(stat, Math.max(0, Math.min(MAX_STAT_VALUE, value)));
    }

    // Adds up to amount within both limits and returns how much was added.
    public int add(Stat stat, int amount) {
        int total = values.values().stream().mapToInt(Integer::intValue).sum();
        int current = getOrDefault(stat);
        int added = Math.max(0, Math.min(amount, Math.min(MAX_STAT_VALUE - current, MAX_TOTAL_VALUE - total)));
        values.put(stat, current + added);
        return added;
    }
}
