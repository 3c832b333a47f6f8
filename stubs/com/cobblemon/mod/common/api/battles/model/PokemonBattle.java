// Stand-in for Cobblemon's PokemonBattle: a battle between actors; its players are the online players behind them.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.util.PlayerExtensionsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PokemonBattle {
    private final List<BattleActor> actors;

    /**
     * This stub builds a battle from a flat list of actors, unlike Cobblemon, whose battle is made
     * from a format and two sides.
     */
    public PokemonBattle(List<BattleActor> actors) {
        this.actors = List.copyOf(actors);
    }

    public List<ServerPlayer> getPlayers() {
        List<ServerPlayer> players = new ArrayList<>();
        for (BattleActor actor : actors) {
            for (UUID uuid : actor.getPlayerUUIDs()) {
                ServerPlayer player = PlayerExtensionsKt.getPlayer(uuid);
                if (player != null) {
                    players.add(player);
                }
            }
        }
        return players;
    }
}
