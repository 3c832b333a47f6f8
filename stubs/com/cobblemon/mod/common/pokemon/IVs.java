// Stand-in for Cobblemon's IVs: a Pokémon's individual values, 0..31 per stat (0 until set).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.HashMap;
import java.util.Map;

public class IVs {
    public static final int MAX_VALUE = 31;

    private final Map<Stat, Integer> values = new HashMap<>();

    public int getOrDefault(Stat stat) {
        return values.getOrDefault(stat, 0);
    }

    public void set(Stat stat, int value) {
        values.put(stat, Math.max(0, Math.min(MAX_VALUE, value)));
    }
}
