// Stand-in for Cobblemon's ElementalTypes: the 18 types.
package com.cobblemon.mod.common.api.types;

/**
 * Each type here carries only its lowercase name, and this stub keeps no list of them, so unlike
 * Cobblemon's ElementalTypes it offers no lookup by name.
 */
public final class ElementalTypes {
    public static final ElementalType NORMAL = new ElementalType("normal");
    public static final ElementalType FIRE = new ElementalType("fire");
    public static final ElementalType WATER = new ElementalType("water");
    public static final ElementalType GRASS = new ElementalType("grass");
    public static final ElementalType ELECTRIC = new ElementalType("electric");
    public static final ElementalType ICE = new ElementalType("ice");
    public static final ElementalType FIGHTING = new ElementalType("fighting");
    public static final ElementalType POISON = new ElementalType("poison");
    public static final ElementalType GROUND = new ElementalType("ground");
    public static final ElementalType FLYING = new ElementalType("flying");
    public static final ElementalType PSYCHIC = new ElementalType("psychic");
    public static final ElementalType BUG = new ElementalType("bug");
    public static final ElementalType ROCK = new ElementalType("rock");
    public static final ElementalType GHOST = new ElementalType("ghost");
    public static final ElementalType DRAGON = new ElementalType("dragon");
    public static final ElementalType DARK = new ElementalType("dark");
    public static final ElementalType STEEL = new ElementalType("steel");
    public static final ElementalType FAIRY = new ElementalType("fairy");

    private ElementalTypes() {
    }
}
