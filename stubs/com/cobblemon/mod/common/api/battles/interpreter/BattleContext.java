// Stand-in for Cobblemon's BattleContext: what caused a battle happening; here only the Pokémon it came from (may be null).
package com.cobblemon.mod.common.api.battles.interpreter;

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class BattleContext {
    private final BattlePokemon origin;

    public BattleContext(BattlePokemon origin) {
        this.origin = origin;
    }

    public BattlePokemon getOrigin() {
        return origin;
    }
}
