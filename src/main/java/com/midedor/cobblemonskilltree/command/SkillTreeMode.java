/*
 * Defines the two skill tree presets and converts between each constant and its lowercase name.
 */
package com.midedor.cobblemonskilltree.command;

import java.util.Locale;
import java.util.Optional;

public enum SkillTreeMode {
    DEFAULT,
    FULL;

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns empty for null, blank or unknown input. Matching ignores case, so "Full" maps to
     * FULL.
     */
    public static Optional<SkillTreeMode> fromSerializedName(String value) {
        if (value == null || value.isBlank()) {
            return Optional.empty();
        }

        for (SkillTreeMode mode : values()) {
            if (mode.serializedName().equalsIgnoreCase(value)) {
                return Optional.of(mode);
            }
        }

        return Optional.empty();
    }
}
