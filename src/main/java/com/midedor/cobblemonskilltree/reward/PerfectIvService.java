package com.midedor.cobblemonskilltree.reward;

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

    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    private PerfectIvService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.POKEMON_CAPTURED.subscribe(PerfectIvService::onCapture);
        CobblemonEvents.HATCH_EGG_POST.subscribe(PerfectIvService::onHatch);
    }

    private static void onCapture(PokemonCapturedEvent event) {
        class_3222 player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();

        if (player == null || pokemon == null) {
            return;
        }

        tryPerfect(player, pokemon, PerfectIvReward.getCatchChance(player.method_5667()), "Perfect Catch");
    }

    private static void onHatch(HatchEggEvent.Post event) {
        class_3222 player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();

        if (player == null || pokemon == null) {
            return;
        }

        tryPerfect(player, pokemon, PerfectIvReward.getHatchChance(player.method_5667()), "Perfect Hatch");
    }

    private static void tryPerfect(class_3222 player, Pokemon pokemon, double baseChance, String label) {
        if (player == null || pokemon == null) {
            return;
        }

        double typeChance = highestMatchingTypeChance(player.method_5667(), pokemon);
        double chance = Math.min(1.0D, baseChance + typeChance);

        if (chance <= 0.0D) {
            return;
        }

        if (player.method_59922().method_43058() >= chance) {
            return;
        }

        Stat target = perfectRandomLowestIv(player, pokemon);
        if (target == null) {
            return;
        }

        player.method_43496(class_2561.method_43470("[Cobblemon Skill Tree] " + label + " proc: lowest IV perfected!"));
    }

    private static double highestMatchingTypeChance(UUID uuid, Pokemon pokemon) {
        double best = 0.0D;

        for (ElementalType type : pokemon.getTypes()) {
            best = Math.max(best, PerfectIvReward.getTypeChance(uuid, type.showdownId()));
        }

        return best;
    }

    private static Stat perfectRandomLowestIv(class_3222 player, Pokemon pokemon) {
        IVs ivs = pokemon.getIvs();
        int lowest = Integer.MAX_VALUE;
        List<Stat> lowestStats = new ArrayList<>();

        for (Stat stat : Stats.Companion.getPERMANENT()) {
            int iv = ivs.getOrDefault(stat);

            if (iv < lowest) {
                lowest = iv;
                lowestStats.clear();
                lowestStats.add(stat);
            } else if (iv == lowest) {
                lowestStats.add(stat);
            }
        }

        if (lowestStats.isEmpty() || lowest >= 31) {
            return null;
        }

        Stat target = lowestStats.get(player.method_59922().method_43048(lowestStats.size()));
        pokemon.setIV(target, 31);
        return target;
    }
}
