/*
 * Compares Pokémon type names given as text. Input is trimmed and lower-cased, then checked either
 * against the 18 known type names or against the showdown ids of a Pokémon's own types.
 */
package com.midedor.cobblemonskilltree.util;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.Locale;

public final class PokemonTypeUtil {
    public static final List<String> VALID_TYPES = List.of(
            "normal", "fire", "water", "electric", "grass", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"
    );

    private PokemonTypeUtil() {
    }

    public static String normalize(String type) {
        // Null becomes the empty string, so isValid(null) is false. Locale.ROOT keeps lower-casing
        // the same whatever the server's locale is, so " Fire " gives "fire".
        return type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
    }

    public static boolean isValid(String type) {
        return VALID_TYPES.contains(normalize(type));
    }

    public static boolean matches(Pokemon pokemon, String type) {
        if (pokemon == null || type == null) {
            return false;
        }

        String normalized = normalize(type);
        for (ElementalType pokemonType : pokemon.getTypes()) {
            if (normalize(pokemonType.showdownId()).equals(normalized)) {
                return true;
            }
        }
        return false;
    }
}
