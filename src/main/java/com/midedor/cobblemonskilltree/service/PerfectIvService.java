/*
 * On capture and on egg hatch, rolls once per event to decide whether to raise one of the
 * Pokémon's lowest IVs to the maximum. The chance is the player's catch or hatch total from
 * PerfectIvReward plus the best type-mastery chance among the Pokémon's types, capped at 1. On
 * success, one stat is picked at random among those tied for lowest and set to IVs.MAX_VALUE, and
 * the player gets a chat message. register subscribes both handlers once.
 */
package com.midedor.cobblemonskilltree.service;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.IVs;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class PerfectIvService {
    private PerfectIvService() {}
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }
        CobblemonEvents.POKEMON_CAPTURED.subscribe(PerfectIvService::onCapture);
        CobblemonEvents.HATCH_EGG_POST.subscribe(PerfectIvService::onHatch);
    }

    private static void onCapture(PokemonCapturedEvent event) {
        UUID id = event.getPlayer().method_5667();
        tryPerfect(event.getPlayer(), event.getPokemon(), PerfectIvReward.getCatchChance(id), "Perfect Catch");
    }

    private static void onHatch(HatchEggEvent.Post event) {
        UUID id = event.getPlayer().method_5667();
        tryPerfect(event.getPlayer(), event.getPokemon(), PerfectIvReward.getHatchChance(id), "Perfect Hatch");
    }

    private static void tryPerfect(class_3222 player, Pokemon pokemon, double baseChance, String label) {
        if (player == null || pokemon == null) return;
        UUID id = player.method_5667();
        // Example: catch 0.3 plus best type 0.2 gives 0.5; 0.8 plus 0.4 is capped at 1.0.
        double total = Math.min(1.0D, baseChance + highestMatchingTypeChance(id, pokemon));
        // A zero total returns before drawing a random value.
        if (total <= 0.0D) return;
        if (player.method_59922().method_43058() < total) {
            Stat stat = perfectRandomLowestIv(player, pokemon);
            // The message is sent only when an IV actually changed; if every IV is already at the
            // maximum, no stat is returned.
            if (stat != null) player.method_43496(class_2561.method_43470("[Cobblemon Skill Tree] " + label + " proc: lowest IV perfected!"));
        }
    }

    private static double highestMatchingTypeChance(UUID id, Pokemon pokemon) {
        double best = 0.0D;
        // For a dual-type Pokémon only the larger of the two type chances counts; they are not
        // summed.
        for (ElementalType type : pokemon.getTypes()) {
            best = Math.max(best, PerfectIvReward.getTypeChance(id, type.showdownId()));
        }
        return best;
    }

    private static Stat perfectRandomLowestIv(class_3222 player, Pokemon pokemon) {
        IVs ivs = pokemon.getIvs();
        int lowestValue = Integer.MAX_VALUE;
        List<Stat> lowest = new ArrayList<>();
        for (Stat stat : Stats.Companion.getPERMANENT()) {
            int value = ivs.getOrDefault(stat);
            // A new lower value restarts the tie list, and equal values join it, so the list ends
            // up holding every stat with the minimum IV.
            if (value < lowestValue) { lowestValue = value; lowest.clear(); lowest.add(stat); }
            else if (value == lowestValue) { lowest.add(stat); }
        }
        // If the minimum is already the maximum IV, every stat is perfect and nothing is changed.
        if (lowest.isEmpty() || lowestValue >= IVs.MAX_VALUE) return null;
        // Draws a uniform index among the tied stats, so any of them can be chosen.
        Stat selected = lowest.get(player.method_59922().method_43048(lowest.size()));
        pokemon.setIV(selected, IVs.MAX_VALUE);
        return selected;
    }
}
