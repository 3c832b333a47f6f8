/*
 * Holds the mod's tunable numbers in one shared instance that is read from, and written back to,
 * an indented UTF-8 JSON file. load replaces the shared instance with what Gson parses from the
 * file. normalize then merges each map over freshly built defaults, drops null or non-finite
 * entries and clamps the ranged values. save writes the result back, so keys missing from the file
 * reappear after each load. Until load runs, get returns the built-in defaults.
 */
package com.midedor.cobblemonskilltree.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CobblemonSkillTreeConfig {
    /**
     * Pretty printing writes the file indented, with one field or map entry per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The path is relative, so it resolves against the process working directory.
     */
    private static final Path CONFIG_PATH = Path.of("config", "cobblemonskilltree", "main.json");

    /**
     * load replaces this instance rather than mutating it, and only with a non-null parse result,
     * so get never returns null.
     */
    private static CobblemonSkillTreeConfig INSTANCE = new CobblemonSkillTreeConfig();

    /**
     * Gson maps field names directly to JSON keys, so renaming a field changes the file format and
     * the config.<name> references matched in ConfigValueResolver.
     */
    public int default_nodes_allowed = 80;
    public int type_mastery_allowed = 2;
    /**
     * Gson builds the object through the implicit no-arg constructor, so a key absent from the
     * file keeps this default. An explicit null in the file sets the field to null, which
     * normalize then replaces.
     */
    public Map<String, Double> perks = createPerkDefaults();
    public Map<String, Double> type_mastery = createTypeMasteryDefaults();
    public Map<String, Double> experience = createExperienceDefaults();
    public Map<String, Double> skills = createSkillDefaults();

    public static CobblemonSkillTreeConfig get() {
        return INSTANCE;
    }

    /**
     * The directory is created first so that both the read and the trailing save find it. An
     * IOException from any step, including save, is rethrown unchecked with the path attached. A
     * JSON syntax error surfaces as Gson's own unchecked exception, unwrapped.
     */
    public static void load() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());

            if (Files.exists(CONFIG_PATH)) {
                try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                    CobblemonSkillTreeConfig loaded = GSON.fromJson(reader, CobblemonSkillTreeConfig.class);
                    // Gson returns null for an empty file, and in that case the current instance
                    // is kept.
                    if (loaded != null) {
                        INSTANCE = loaded;
                    }
                }
            }

            // This runs on whichever instance is current, including the default one when no file
            // exists, so a first run writes a complete file of defaults.
            INSTANCE.normalize();
            save();
        } catch (IOException exception) {
            throw new RuntimeException("Failed to load Cobblemon Skill Tree config from " + CONFIG_PATH, exception);
        }
    }

    /**
     * This repeats the full read, normalize and rewrite cycle of load.
     */
    public static void reload() {
        load();
    }

    /**
     * Files.newBufferedWriter with no options creates or truncates the file, so the whole file is
     * replaced by the current instance.
     */
    public static void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(INSTANCE, writer);
            }
        } catch (IOException exception) {
            throw new RuntimeException("Failed to save Cobblemon Skill Tree config to " + CONFIG_PATH, exception);
        }
    }

    /**
     * Merging comes before clamping so that null maps are rebuilt and every default key exists
     * before any range rule runs. Negative node counts become 0.
     */
    private void normalize() {
        default_nodes_allowed = Math.max(0, default_nodes_allowed);
        type_mastery_allowed = Math.max(0, type_mastery_allowed);

        perks = mergeDefaults(perks, createPerkDefaults());
        type_mastery = mergeDefaults(type_mastery, createTypeMasteryDefaults());
        experience = mergeDefaults(experience, createExperienceDefaults());
        skills = mergeDefaults(skills, createSkillDefaults());
        // Every perk except the incubation seconds is kept within 0 to 1, including unknown keys
        // kept from the file. For example, lucky_catch 1.5 becomes 1.0, while
        // quick_incubation_remaining_seconds 0 becomes 1.0 and 7200 becomes 3600.
        perks.replaceAll((key, value) -> "quick_incubation_remaining_seconds".equals(key)
                ? clamp(value, 1.0D, 3_600.0D)
                : clamp(value, 0.0D, 1.0D));
        // perfect_potential is the only bounded type mastery value; other type mastery values and
        // every skill keep any finite number, including negatives.
        type_mastery.computeIfPresent("perfect_potential", (key, value) -> clamp(value, 0.0D, 1.0D));
        // Experience rewards cannot be negative, so -5 becomes 0 while large values pass
        // unchanged.
        experience.replaceAll((key, value) -> Math.max(0.0D, value));
    }

    /**
     * The result starts as a copy of the defaults, and file entries with finite values overwrite
     * it. Extra keys from the file are kept after the default keys. A null or non-finite entry
     * falls back to its default, or disappears if it has none. For example, {"lucky_catch": null,
     * "foo": 0.5} gives lucky_catch 0.10 plus foo 0.5.
     */
    private static Map<String, Double> mergeDefaults(Map<String, Double> values, Map<String, Double> defaults) {
        Map<String, Double> result = new LinkedHashMap<>(defaults);
        if (values != null) {
            for (Map.Entry<String, Double> entry : values.entrySet()) {
                Double value = entry.getValue();
                if (value != null && Double.isFinite(value)) {
                    result.put(entry.getKey(), value);
                }
            }
        }
        return result;
    }

    /**
     * Null or non-finite input yields the minimum rather than a default. Otherwise the value is
     * bounded, so clamp(7.0, 0, 1) is 1.0.
     */
    private static double clamp(Double value, double minimum, double maximum) {
        if (value == null || !Double.isFinite(value)) {
            return minimum;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Defaults are built anew on each call, so normalize merges against maps no one else holds.
     * The insertion order of the LinkedHashMap fixes the key order in the written JSON.
     */
    private static Map<String, Double> createPerkDefaults() {
        Map<String, Double> map = new LinkedHashMap<>();
        map.put("lucky_catch", 0.10D);
        map.put("perfect_catch", 0.02D);
        map.put("perfect_hatch", 0.01D);
        map.put("green_thumb", 0.20D);
        map.put("rare_harvest", 0.10D);
        map.put("quick_incubation_chance", 0.10D);
        // This is a time in seconds, not a chance, which is why normalize bounds it to 1 to 3600
        // instead of 0 to 1.
        map.put("quick_incubation_remaining_seconds", 5.0D);
        map.put("second_wind", 0.25D);
        return map;
    }

    private static Map<String, Double> createTypeMasteryDefaults() {
        Map<String, Double> map = new LinkedHashMap<>();
        map.put("catch_rate_1", 5.0D);
        map.put("catch_rate_2", 10.0D);
        map.put("catch_rate_minimum", 2.0D);
        map.put("friendship_1", 2.0D);
        map.put("friendship_2", 3.0D);
        map.put("spawn_weight_1", 1.0D);
        map.put("spawn_weight_2", 2.0D);
        map.put("hatch_iv", 3.0D);
        map.put("iv", 3.0D);
        map.put("shiny_chance", 5.0D);
        map.put("perfect_potential", 0.01D);
        map.put("battle_experience", 30.0D);
        return map;
    }

    /**
     * These amounts are read as config.experience.<key> references and rounded to whole numbers by
     * ExperienceValueResolver.
     */
    private static Map<String, Double> createExperienceDefaults() {
        Map<String, Double> map = new LinkedHashMap<>();
        map.put("starter_chosen", 15.0D);
        map.put("pokedex_entry_seen", 1.0D);
        map.put("pokedex_entry_owned", 3.0D);
        map.put("fossil_revived", 30.0D);
        map.put("pokemon_evolved", 6.0D);
        map.put("pokemon_hatched", 2.0D);
        map.put("pokemon_captured", 2.0D);
        map.put("pokemon_fainted", 1.0D);
        map.put("pokemon_defeated", 2.0D);
        map.put("pokemon_healed", 1.0D);
        map.put("apricorn_harvested", 1.0D);
        map.put("berry_harvested", 1.0D);
        map.put("campfire_pot_cooked", 1.0D);
        map.put("pokemon_defeated_type", 1.0D);
        map.put("pokemon_battle_leveled_type", 3.0D);
        map.put("pokemon_captured_type", 2.0D);
        return map;
    }

    /**
     * These values are found by ConfigValueResolver either under the skills. prefix or with no
     * section prefix at all.
     */
    private static Map<String, Double> createSkillDefaults() {
        Map<String, Double> map = new LinkedHashMap<>();

        map.put("battle_experience_1", 5.0D);
        map.put("battle_experience_2", 10.0D);
        map.put("battle_experience_3", 15.0D);
        map.put("battle_experience_4", 20.0D);

        map.put("catch_rate_1", 3.0D);
        map.put("catch_rate_2", 5.0D);
        map.put("catch_rate_3", 7.0D);
        map.put("catch_rate_4", 10.0D);

        map.put("catch_rate_minimum_1", 1.0D);
        map.put("catch_rate_minimum_2", 2.0D);
        map.put("catch_rate_minimum_3", 3.0D);

        map.put("friendship_gain_1", 5.0D);
        map.put("friendship_gain_2", 10.0D);

        map.put("ev_gain_1", 5.0D);
        map.put("ev_gain_2", 10.0D);
        map.put("ev_gain_3", 15.0D);

        map.put("hatch_iv_gain_1", 1.0D);
        map.put("hatch_iv_gain_2", 3.0D);
        map.put("hatch_iv_gain_3", 5.0D);

        map.put("spawn_rarity_1", 1.0D);
        map.put("spawn_rarity_2", 2.0D);
        map.put("spawn_rarity_3", 3.0D);

        // Per-stat EV and hatch IV values.
        map.put("ev_gain_hp_1", 5.0D);
        map.put("ev_gain_hp_2", 10.0D);
        map.put("ev_gain_hp_3", 15.0D);
        map.put("ev_gain_attack_1", 5.0D);
        map.put("ev_gain_attack_2", 10.0D);
        map.put("ev_gain_attack_3", 15.0D);
        map.put("ev_gain_defense_1", 5.0D);
        map.put("ev_gain_defense_2", 10.0D);
        map.put("ev_gain_defense_3", 15.0D);
        map.put("ev_gain_special_attack_1", 5.0D);
        map.put("ev_gain_special_attack_2", 10.0D);
        map.put("ev_gain_special_attack_3", 15.0D);
        map.put("ev_gain_special_defense_1", 5.0D);
        map.put("ev_gain_special_defense_2", 10.0D);
        map.put("ev_gain_special_defense_3", 15.0D);
        map.put("ev_gain_speed_1", 5.0D);
        map.put("ev_gain_speed_2", 10.0D);
        map.put("ev_gain_speed_3", 15.0D);

        map.put("hatch_iv_hp_1", 2.0D);
        map.put("hatch_iv_hp_2", 4.0D);
        map.put("hatch_iv_hp_3", 6.0D);
        map.put("hatch_iv_attack_1", 2.0D);
        map.put("hatch_iv_attack_2", 4.0D);
        map.put("hatch_iv_attack_3", 6.0D);
        map.put("hatch_iv_defense_1", 2.0D);
        map.put("hatch_iv_defense_2", 4.0D);
        map.put("hatch_iv_defense_3", 6.0D);
        map.put("hatch_iv_special_attack_1", 2.0D);
        map.put("hatch_iv_special_attack_2", 4.0D);
        map.put("hatch_iv_special_attack_3", 6.0D);
        map.put("hatch_iv_special_defense_1", 2.0D);
        map.put("hatch_iv_special_defense_2", 4.0D);
        map.put("hatch_iv_special_defense_3", 6.0D);
        map.put("hatch_iv_speed_1", 2.0D);
        map.put("hatch_iv_speed_2", 4.0D);
        map.put("hatch_iv_speed_3", 6.0D);

        // Resource yield chances.
        map.put("apricorn_yield_chance_1", 8.0D);
        map.put("apricorn_yield_chance_2", 16.0D);
        map.put("apricorn_yield_chance_3", 24.0D);
        map.put("apricorn_yield_chance_4", 40.0D);
        map.put("berry_yield_chance_1", 8.0D);
        map.put("berry_yield_chance_2", 16.0D);
        map.put("berry_yield_chance_3", 32.0D);

        String[] rareCrops = {
                "big_root", "cyan_mint", "blue_mint", "energy_root", "galarica_nuts",
                "green_mint", "hearty_grains", "medicinal_leek", "mental_herb", "mirror_herb",
                "pep_up_flower", "pink_mint", "power_herb", "red_mint", "revival_herb",
                "vivichoke", "white_herb", "white_mint"
        };
        // Only tiers 1 and 3 are generated for each crop. Names ending in "mint" get 25 at tier 3
        // and the rest get 30, so red_mint_yield_chance_3 is 25 and big_root_yield_chance_3 is 30.
        for (String crop : rareCrops) {
            map.put(crop + "_yield_chance_1", 15.0D);
            map.put(crop + "_yield_chance_3", crop.endsWith("mint") ? 25.0D : 30.0D);
        }

        String[] mulches = {
                "coarse_mulch", "growth_mulch", "humid_mulch", "loamy_mulch", "mulch_base",
                "peat_mulch", "rich_mulch", "sandy_mulch", "surprise_mulch"
        };
        // Every mulch gets 15 and 25 for tiers 1 and 2.
        for (String mulch : mulches) {
            map.put(mulch + "_yield_chance_1", 15.0D);
            map.put(mulch + "_yield_chance_2", 25.0D);
            // Only the mulch base has a third tier.
            if ("mulch_base".equals(mulch)) {
                map.put("mulch_base_yield_chance_3", 35.0D);
            }
        }

        map.put("iv_catch_gain_1", 1.0D);
        map.put("iv_catch_gain_2", 3.0D);
        map.put("iv_catch_gain_3", 5.0D);
        map.put("iv_catch_hp_1", 2.0D);
        map.put("iv_catch_hp_2", 4.0D);
        map.put("iv_catch_hp_3", 6.0D);
        map.put("iv_catch_attack_1", 2.0D);
        map.put("iv_catch_attack_2", 4.0D);
        map.put("iv_catch_attack_3", 6.0D);
        map.put("iv_catch_defense_1", 2.0D);
        map.put("iv_catch_defense_2", 4.0D);
        map.put("iv_catch_defense_3", 6.0D);
        map.put("iv_catch_special_attack_1", 2.0D);
        map.put("iv_catch_special_attack_2", 4.0D);
        map.put("iv_catch_special_attack_3", 6.0D);
        map.put("iv_catch_special_defense_1", 2.0D);
        map.put("iv_catch_special_defense_2", 4.0D);
        map.put("iv_catch_special_defense_3", 6.0D);
        map.put("iv_catch_speed_1", 2.0D);
        map.put("iv_catch_speed_2", 4.0D);
        map.put("iv_catch_speed_3", 6.0D);

        return map;
    }
}
