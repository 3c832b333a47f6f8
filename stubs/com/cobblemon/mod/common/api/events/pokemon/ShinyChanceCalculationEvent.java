// Stand-in for Cobblemon's ShinyChanceCalculationEvent: the "1 in N" shiny chance of a spawning Pokémon; listeners add modification functions, applied in order by calculate.
package com.cobblemon.mod.common.api.events.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function3;
import net.minecraft.server.level.ServerPlayer;

public class ShinyChanceCalculationEvent {
    private final float baseChance;
    private final Pokemon pokemon;
    private final List<Function3<Float, ServerPlayer, Pokemon, Float>> modificationFunctions = new ArrayList<>();

    public ShinyChanceCalculationEvent(float baseChance, Pokemon pokemon) {
        this.baseChance = baseChance;
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public void addModificationFunction(Function3<Float, ServerPlayer, Pokemon, Float> function) {
        modificationFunctions.add(function);
    }

    // The final chance for the player near the spawn: the base chance passed through each function in the order added.
    public float calculate(ServerPlayer player) {
        float chance = baseChance;
        for (Function3<Float, ServerPlayer, Pokemon, Float> function : modificationFunctions) {
            chance = function.invoke(chance, player, pokemon);
        }
        return chance;
    }
}
