/*
 * Reads an experience amount given either as a "config.experience." reference, which is resolved
 * through ConfigValueResolver and rounded, or as a literal integer string; anything else yields
 * empty.
 */
package com.midedor.cobblemonskilltree.config;

import java.util.OptionalInt;

public final class ExperienceValueResolver {
    private static final String PREFIX = "config.experience.";

    private ExperienceValueResolver() {
    }

    public static boolean isConfigReference(String raw) {
        return raw != null && raw.startsWith(PREFIX);
    }

    public static OptionalInt resolve(String raw) {
        if (raw == null) {
            return OptionalInt.empty();
        }
        // References to other sections, such as "config.perks.x", are not caught here; they fail
        // parseInt and give empty.
        if (isConfigReference(raw)) {
            return ConfigValueResolver.resolveInt(raw);
        }
        try {
            // parseInt rejects decimals and spaces, so "2.0" gives empty, while a reference to a
            // stored 2.0 gives 2.
            return OptionalInt.of(Integer.parseInt(raw));
        } catch (NumberFormatException ignored) {
            return OptionalInt.empty();
        }
    }
}
