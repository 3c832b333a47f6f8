/*
 * Doubles Pokémon loot for players who hold the Treasure Hunter reward. register subscribes
 * onLootDropped once. A drop qualifies when it comes from a wild Pokémon, has a player attached,
 * and TreasureHunterReward.isActive is true for that player. In that case the same drop table is
 * rolled again with its own amount, the results are appended to the event's drop list, and the
 * player gets a chat message.
 */
package com.midedor.cobblemonskilltree.service.battle;

import com.cobblemon.mod.common.api.drop.DropEntry;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class TreasureHunterService {
    private static final AtomicBoolean REGISTERED = new AtomicBoolean(false);
    private static final boolean DEBUG = true;

    private TreasureHunterService() {
    }

    public static void register() {
        if (!REGISTERED.compareAndSet(false, true)) {
            return;
        }

        CobblemonEvents.LOOT_DROPPED.subscribe(TreasureHunterService::onLootDropped);
    }

    private static void onLootDropped(LootDroppedEvent event) {
        if (event == null || event.getTable() == null || event.getDrops() == null) {
            return;
        }

        if (!(event.getEntity() instanceof PokemonEntity pokemonEntity)) {
            return;
        }

        // Drops from Pokémon that are not wild get no bonus roll.
        if (!pokemonEntity.getPokemon().isWild()) {
            return;
        }

        class_3222 player = event.getPlayer();
        if (player == null) {
            return;
        }

        if (!TreasureHunterReward.isActive(player.method_5667())) {
            return;
        }

        // The size is read before appending so the debug line can report normal and bonus entries
        // separately; for example, 2 normal and 3 bonus entries leave 5 in the list.
        int normalDropCount = event.getDrops().size();
        List<DropEntry> bonusDrops = event.getTable().getDrops(event.getTable().getAmount(), pokemonEntity.getPokemon());
        event.getDrops().addAll(bonusDrops);

        if (DEBUG) {
            System.out.println("[Cobblemon Skill Tree] Treasure Hunter proc for " + player.method_7334().getName()
                    + ": normal entries=" + normalDropCount + ", bonus entries=" + bonusDrops.size());
        }
        player.method_43496(class_2561.method_43470("Treasure Hunter! Pok\u00e9mon loot was rolled again."));
    }
}
