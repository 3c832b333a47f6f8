// Stand-in for Cobblemon's ElementalType: a Pokémon type such as fire or water.
package com.cobblemon.mod.common.api.types;

import java.util.Locale;

public class ElementalType {
    private final String name;

    public ElementalType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String showdownId() {
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
        return name;
    }
}
