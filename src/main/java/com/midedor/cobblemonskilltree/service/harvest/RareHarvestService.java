/*
 * Gives a player, on a chance roll, one extra item from the same family as what they just
 * harvested but of a different kind. register subscribes the apricorn and berry handlers to
 * Cobblemon events; onMintHarvest is called directly by other code. Each handler works out the
 * harvested name and its family list, then passes both to awardDifferentFamilyMember. That method
 * rolls the player's chance, picks a random other family member that has a cobblemon id, and hands
 * one of it over.
 */
package com.midedor.cobblemonskilltree.service.harvest;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class RareHarvestService {

    /**
     * Guards register so that repeated or concurrent calls subscribe the handlers only once,
     * because compareAndSet lets exactly one caller through.
     */
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);

    /**
     * Item paths in the cobblemon namespace. apricornFromBlockPath matches block paths against
     * them, and apricorn awards are drawn from them.
     */
    private static final List<String> APRICORNS = List.of(
            "red_apricorn",
            "yellow_apricorn",
            "green_apricorn",
            "blue_apricorn",
            "pink_apricorn",
            "black_apricorn",
            "white_apricorn"
    );

    private static final List<String> MINT_LEAVES = List.of(
            "red_mint_leaf",
            "blue_mint_leaf",
            "cyan_mint_leaf",
            "pink_mint_leaf",
            "green_mint_leaf",
            "white_mint_leaf"
    );

    private RareHarvestService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.APRICORN_HARVESTED.subscribe(RareHarvestService::onApricornHarvest);
        CobblemonEvents.BERRY_HARVEST.subscribe(RareHarvestService::onBerryHarvest);
    }

    private static void onApricornHarvest(ApricornHarvestEvent event) {
        if (event == null || event.getPlayer() == null || event.getWorld() == null || event.getPos() == null) {
            return;
        }

        // The event gives only a position, so the block there is read and its id path is mapped
        // back to an apricorn name. An unrecognised block ends the handler without an award.
        class_2680 state = event.getWorld().method_8320(event.getPos());
        class_2960 blockId = class_7923.field_41175.method_10221(state.method_26204());
        String harvested = apricornFromBlockPath(blockId.method_12832());

        if (harvested == null) {
            return;
        }

        awardDifferentFamilyMember(event.getPlayer(), harvested, APRICORNS);
    }

    /**
     * Returns the first entry, in list order, whose colour word and "apricorn" both appear in the
     * path. For example, "blue_apricorn" yields blue_apricorn.
     */
    private static String apricornFromBlockPath(String path) {
        for (String apricorn : APRICORNS) {
            String colour = apricorn.replace("_apricorn", "");
            if (path.contains(colour) && path.contains("apricorn")) {
                return apricorn;
            }
        }

        return null;
    }

    private static String normalizeApricornName(String name) {
        String path = name.toLowerCase();
        if (path.endsWith("_apricorn")) {
            return path;
        }
        return path + "_apricorn";
    }

    private static void onBerryHarvest(BerryHarvestEvent event) {
        if (event == null || event.getPlayer() == null || event.getBerry() == null || event.getBerry().getIdentifier() == null) {
            return;
        }

        // Adds a "_berry" suffix when it is missing, so "oran" becomes "oran_berry" and is
        // excluded from the choices by exact match.
        String harvested = normalizeBerryName(event.getBerry().getIdentifier().method_12832());

        // The berry family is rebuilt on every harvest from each cobblemon-namespaced id in
        // class_7923.field_41178 whose path ends in "_berry".
        List<String> berries = new ArrayList<>();
        for (class_2960 id : class_7923.field_41178.method_10235()) {
            if ("cobblemon".equals(id.method_12836()) && id.method_12832().endsWith("_berry")) {
                berries.add(id.method_12832());
            }
        }

        awardDifferentFamilyMember(event.getPlayer(), harvested, berries);
    }

    private static String normalizeBerryName(String path) {
        if (path.endsWith("_berry")) {
            return path;
        }

        return path + "_berry";
    }

    /**
     * The leaf name must equal a MINT_LEAVES entry exactly to be left out of the choices.
     */
    public static void onMintHarvest(class_3222 player, String harvestedMintLeaf) {
        if (player == null || harvestedMintLeaf == null) {
            return;
        }

        awardDifferentFamilyMember(player, harvestedMintLeaf, MINT_LEAVES);
    }

    private static void awardDifferentFamilyMember(class_3222 player, String harvested, List<String> family) {
        if (!roll(player)) {
            return;
        }

        // Candidates drop the harvested name and any path with no cobblemon id in the registry. If
        // no other member exists, nothing is given.
        List<String> choices = family.stream()
                .filter(name -> !name.equals(harvested))
                .filter(RareHarvestService::itemExists)
                .toList();

        if (choices.isEmpty()) {
            return;
        }

        // The index is drawn from the player's random source, with the candidate count as the
        // bound.
        String selected = choices.get(player.method_59922().method_43048(choices.size()));

        class_2960 id = class_2960.method_60655("cobblemon", selected);
        class_1792 item = class_7923.field_41178.method_10223(id);
        class_1799 bonus = new class_1799(item, 1);

        // If method_7394 does not take the stack, it is passed to method_7328 instead.
        if (!player.method_31548().method_7394(bonus)) {
            player.method_7328(bonus, false);
        }
    }

    /**
     * The chance is looked up per player from RareHarvestReward, and a value of zero or below
     * skips the draw. Values above 1 are clamped, so 1.5 always wins, while 0.25 wins only when
     * the draw is below 0.25.
     */
    private static boolean roll(class_3222 player) {
        double chance = RareHarvestReward.getChance(player.method_5667());
        if (chance <= 0.0) {
            return false;
        }

        return player.method_59922().method_43058() < Math.min(1.0, Math.max(0.0, chance));
    }

    private static boolean itemExists(String path) {
        class_2960 id = class_2960.method_60655("cobblemon", path);
        return class_7923.field_41178.method_10250(id);
    }
}
