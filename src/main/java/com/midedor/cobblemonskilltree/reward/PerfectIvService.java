/*
 * Applies the perfect-IV chances from PerfectIvReward when a player captures or hatches a Pokémon.
 * register subscribes once to Cobblemon's capture and post-hatch events. Each handler passes the
 * matching base chance to tryPerfect, which adds the best type chance, rolls once, and on success
 * raises one of the lowest IVs to the maximum and messages the player.
 */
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

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PerfectIvService {

    /**
     * Guards register so each event handler is subscribed only once.
     */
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
        ServerPlayer player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();

        if (player == null || pokemon == null) {
            return;
        }

        tryPerfect(player, pokemon, PerfectIvReward.getCatchChance(player.getUUID()), "Perfect Catch");
    }

    private static void onHatch(HatchEggEvent.Post event) {
        ServerPlayer player = event.getPlayer();
        Pokemon pokemon = event.getPokemon();

        if (player == null || pokemon == null) {
            return;
        }

        tryPerfect(player, pokemon, PerfectIvReward.getHatchChance(player.getUUID()), "Perfect Hatch");
    }

    private static void tryPerfect(ServerPlayer player, Pokemon pokemon, double baseChance, String label) {
        if (player == null || pokemon == null) {
            return;
        }

        double typeChance = highestMatchingTypeChance(player.getUUID(), pokemon);
        // Base and type chances are added and capped at 1.0. A base of 0.3 plus a type chance of
        // 0.2 gives 0.5.
        double chance = Math.min(1.0D, baseChance + typeChance);

        // No random number is drawn when there is no chance at all.
        if (chance <= 0.0D) {
            return;
        }

        // nextDouble returns a value in [0, 1), so the roll succeeds with probability equal to
        // chance, and a chance of 1.0 always succeeds.
        if (player.getRandom().nextDouble() >= chance) {
            return;
        }

        Stat target = perfectRandomLowestIv(player, pokemon);
        // A null target means every IV was already at the maximum, so no IV changes and no message
        // is sent.
        if (target == null) {
            return;
        }

        player.sendSystemMessage(Component.literal("[Cobblemon Skill Tree] " + label + " proc: lowest IV perfected!"));
    }

    /**
     * Takes the best single type instead of a sum. A Pokémon of two types holding 0.1 and 0.2 gets
     * 0.2.
     */
    private static double highestMatchingTypeChance(UUID uuid, Pokemon pokemon) {
        double best = 0.0D;

        for (ElementalType type : pokemon.getTypes()) {
            best = Math.max(best, PerfectIvReward.getTypeChance(uuid, type.showdownId()));
        }

        return best;
    }

    /**
     * Collects every permanent stat tied for the lowest IV, then perfects one picked uniformly at
     * random. IVs of 4, 4 and 31 choose one of the two fours.
     */
    private static Stat perfectRandomLowestIv(ServerPlayer player, Pokemon pokemon) {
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

        if (lowestStats.isEmpty() || lowest >= IVs.MAX_VALUE) {
            return null;
        }

        Stat target = lowestStats.get(player.getRandom().nextInt(lowestStats.size()));
        pokemon.setIV(target, IVs.MAX_VALUE);
        return target;
    }
}
