// Stand-in for Cobblemon's Stats: the six permanent stats; Companion.getPERMANENT() as Kotlin exposes it to Java.
package com.cobblemon.mod.common.api.pokemon.stats;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public enum Stats implements Stat {
    HP, ATTACK, DEFENCE, SPECIAL_ATTACK, SPECIAL_DEFENCE, SPEED;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private final Set<Stat> permanent = Collections.unmodifiableSet(new LinkedHashSet<>(List.of(values())));

        private Companion() {
        }

        public Set<Stat> getPERMANENT() {
            return permanent;
        }
    }
}
