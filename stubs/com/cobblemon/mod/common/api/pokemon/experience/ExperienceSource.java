// Stand-in for Cobblemon's ExperienceSource: where a Pokémon's experience comes from (a battle, a side mod, ...).
package com.cobblemon.mod.common.api.pokemon.experience;

public interface ExperienceSource {
}
