/*
 * Runs one-time mod setup: init loads the configuration before registering services, under a class
 * lock, and sets the flag only after both steps return, so a throw leaves it unset and a later
 * call tries again.
 */
package com.midedor.cobblemonskilltree;

import com.midedor.cobblemonskilltree.config.CobblemonSkillTreeConfig;
import com.midedor.cobblemonskilltree.service.CobblemonSkillTreeServices;

public final class CobblemonSkillTree {
    public static final String MOD_ID = "cobblemonskilltree";

    private static boolean initialized;

    private CobblemonSkillTree() {
    }

    public static synchronized void init() {
        if (initialized) {
            return;
        }

        CobblemonSkillTreeConfig.load();
        CobblemonSkillTreeServices.registerAll();
        initialized = true;
    }
}
