// Stand-in for Cobblemon's PokemonSpecies: the species table (filled by Cobblemon.initialize), looked up by id or name.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class PokemonSpecies {
    private static final Map<ResourceLocation, Species> SPECIES = new ConcurrentHashMap<>();

    private PokemonSpecies() {
    }

    public static Species register(Species species) {
        if (SPECIES.putIfAbsent(species.getResourceIdentifier(), species) != null) {
            throw new IllegalStateException("Duplicate species " + species.getResourceIdentifier());
        }
        return species;
    }

    // The species with that id, or null.
    public static Species getByIdentifier(ResourceLocation identifier) {
        return identifier == null ? null : SPECIES.get(identifier);
    }

    // The cobblemon species with that name (any case), e.g. "bidoof", or null.
    public static Species getByName(String name) {
        return getByIdentifier(ResourceLocation.tryParse("cobblemon:" + name.toLowerCase(Locale.ROOT)));
    }
}
