/*
 * Turns a reference string such as "config.perks.lucky_catch" into a number from the current
 * shared config. resolveDouble strips "config." and first matches the two integer fields and
 * lucky_catch by exact name. It then routes the key by section prefix to the matching map, and
 * falls back to the skills map. resolveInt rounds that result. The instance is fetched on every
 * call, so answers follow the latest load.
 */
package com.midedor.cobblemonskilltree.config;

import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;

public final class ConfigValueResolver {
    private static final String PREFIX = "config.";
    private static final String PERKS_PREFIX = "perks.";
    private static final String TYPE_MASTERY_PREFIX = "type_mastery.";
    private static final String EXPERIENCE_PREFIX = "experience.";
    private static final String SKILLS_PREFIX = "skills.";

    private ConfigValueResolver() {
    }

    /**
     * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2; an empty double result
     * stays empty.
     */
    public static OptionalInt resolveInt(String reference) {
        OptionalDouble value = resolveDouble(reference);
        if (value.isEmpty()) {
            return OptionalInt.empty();
        }
        double resolved = value.getAsDouble();
        if (!Double.isFinite(resolved)) {
            return OptionalInt.empty();
        }
        return OptionalInt.of((int) Math.round(resolved));
    }

    public static OptionalDouble resolveDouble(String reference) {
        if (reference == null || !reference.startsWith(PREFIX)) {
            return OptionalDouble.empty();
        }

        String key = reference.substring(PREFIX.length());
        CobblemonSkillTreeConfig config = CobblemonSkillTreeConfig.get();
        if ("default_nodes_allowed".equals(key)) {
            return OptionalDouble.of(config.default_nodes_allowed);
        }
        if ("type_mastery_allowed".equals(key)) {
            return OptionalDouble.of(config.type_mastery_allowed);
        }
        // A bare config.lucky_catch reads the perks map, unlike other unprefixed keys, which go to
        // skills.
        if ("lucky_catch".equals(key)) {
            return get(config.perks, "lucky_catch");
        }
        if (key.startsWith(PERKS_PREFIX)) {
            return get(config.perks, key.substring(PERKS_PREFIX.length()));
        }
        if (key.startsWith(TYPE_MASTERY_PREFIX)) {
            return get(config.type_mastery, key.substring(TYPE_MASTERY_PREFIX.length()));
        }
        if (key.startsWith(EXPERIENCE_PREFIX)) {
            return get(config.experience, key.substring(EXPERIENCE_PREFIX.length()));
        }
        // The skills. prefix and no prefix reach the same map, so config.skills.catch_rate_1 and
        // config.catch_rate_1 both give 3.0, whereas config.type_mastery.catch_rate_1 gives 5.0.
        if (key.startsWith(SKILLS_PREFIX)) {
            return get(config.skills, key.substring(SKILLS_PREFIX.length()));
        }
        // Keys without a section prefix are looked up among the skills.
        return get(config.skills, key);
    }

    /**
     * A null map, a missing key and a non-finite value all give empty, so callers cannot tell
     * these cases apart.
     */
    private static OptionalDouble get(Map<String, Double> values, String key) {
        if (values == null) {
            return OptionalDouble.empty();
        }
        Double value = values.get(key);
        if (value == null || !Double.isFinite(value)) {
            return OptionalDouble.empty();
        }
        return OptionalDouble.of(value);
    }
}
