/*
 * Holds the mod identifier and three category strings, plus two immutable List.of groupings of
 * those categories.
 */
package com.midedor.cobblemonskilltree.util;

import java.util.List;

public final class Constants {
    public static final String MOD_ID = "cobblemonskilltree";

    public static final String DEFAULT_CATEGORY = "default";

    public static final String FULL_CATEGORY = "full";

    public static final String TYPE_SELECTOR_CATEGORY = "type_selector";

    /**
     * Leaves out the type selector category, which only the reset list includes.
     */
    public static final List<String> ALL_MODE_CATEGORIES = List.of(
            DEFAULT_CATEGORY,
            FULL_CATEGORY
    );

    public static final List<String> RESET_CATEGORIES = List.of(
            DEFAULT_CATEGORY,
            FULL_CATEGORY,
            TYPE_SELECTOR_CATEGORY
    );

    /**
     * The private constructor blocks instantiation, so members are reached statically.
     */
    private Constants() {}
}
