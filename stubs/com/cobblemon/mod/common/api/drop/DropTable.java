// Stand-in for Cobblemon's DropTable: entries and how many to drop; getDrops picks that many at random, each passing its percentage roll.
package com.cobblemon.mod.common.api.drop;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import kotlin.ranges.IntRange;

public class DropTable {
    private final IntRange amount;
    private final List<DropEntry> entries;
    private final Random random;

    public DropTable(IntRange amount, List<DropEntry> entries, Random random) {
        this.amount = amount;
        this.entries = List.copyOf(entries);
        this.random = random;
    }

    public IntRange getAmount() {
        return amount;
    }

    public List<DropEntry> getEntries() {
        return entries;
    }

    // Picks a count in the range, then goes through the entries in random order and keeps each whose roll passes,
    // until that many are kept. (Entries have no conditions here, so the Pokémon does not narrow them.)
    public List<DropEntry> getDrops(IntRange amount, Pokemon pokemon) {
        List<DropEntry> drops = new ArrayList<>();
        if (amount.isEmpty()) {
            return drops;
        }
        int wanted = amount.getFirst() + random.nextInt(amount.getLast() - amount.getFirst() + 1);
        List<DropEntry> candidates = new ArrayList<>(entries);
        Collections.shuffle(candidates, random);
        for (DropEntry entry : candidates) {
            if (drops.size() >= wanted) {
                break;
            }
            if (random.nextFloat() * 100.0F < entry.getPercentage()) {
                drops.add(entry);
            }
        }
        return drops;
    }
}
