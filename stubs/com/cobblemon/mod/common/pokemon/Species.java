// Stand-in for Cobblemon's Species: a kind of Pokémon: id, display name, base HP and its one or two types.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class Species {
    private final ResourceLocation resourceIdentifier;
    private final String name;
    private final int baseHp;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;

    // secondaryType may be null for a single-typed species.
    public Species(ResourceLocation resourceIdentifier, String name, int baseHp, ElementalType primaryType, ElementalType secondaryType) {
        this.resourceIdentifier = resourceIdentifier;
        this.name = name;
        this.baseHp = baseHp;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
    }

    public ResourceLocation getResourceIdentifier() {
        return resourceIdentifier;
    }

    public String getName() {
        return name;
    }

    /**
     * In this stub this gives the plain name as a literal. Cobblemon instead builds a translatable
     * component from the species id.
     */
    public MutableComponent getTranslatedName() {
        return Component.literal(name);
    }

    int getBaseHp() {
        return baseHp;
    }

    public Iterable<ElementalType> getTypes() {
        return secondaryType == null ? List.of(primaryType) : List.of(primaryType, secondaryType);
    }

    @Override
    public String toString() {
        return name;
    }
}
