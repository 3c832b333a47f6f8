// Stand-in for Cobblemon's BattleVictoryEvent: a battle ended and these actors won it.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike Cobblemon's event, this stub carries no losers list and no wild-capture flag.
 */
public class BattleVictoryEvent {
    private final PokemonBattle battle;
    private final List<BattleActor> winners;

    public BattleVictoryEvent(PokemonBattle battle, List<BattleActor> winners) {
        this.battle = battle;
        this.winners = Collections.unmodifiableList(new ArrayList<>(winners));
    }

    public PokemonBattle getBattle() {
        return battle;
    }

    public List<BattleActor> getWinners() {
        return winners;
    }
}
