// Stand-in for Cobblemon's EmptyPokeBallEntity: a thrown Poké Ball of some kind.
package com.cobblemon.mod.common.entity.pokeball;

import com.cobblemon.mod.common.pokeball.PokeBall;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EmptyPokeBallEntity extends Entity {
    private final PokeBall pokeBall;

    public EmptyPokeBallEntity(Level level, PokeBall pokeBall) {
        super(level);
        this.pokeBall = pokeBall;
    }

    public PokeBall getPokeBall() {
        return pokeBall;
    }
}
