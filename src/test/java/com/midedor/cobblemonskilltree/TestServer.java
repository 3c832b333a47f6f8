/*
 * Starts Host with Steve as operator and Alex as a plain player, on a data pack directory filled
 * beforehand with puffish_skills categories. Each category gets its own folder under
 * test/data/cobblemonskilltree/puffish_skills/categories. The config.json beside it is rewritten
 * after every write to list all category folders on disk. It also holds the reward and experience
 * source type paths the startup test expects to be registered and the mod's config path. Small
 * lookups cover items, red mint block states, skill experience and console output.
 */
package com.midedor.cobblemonskilltree;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.puffish.skillsmod.SkillsMod;

import standin.Host;

/** Starts the host stand-in on a data pack written by the test; Steve is an operator, Alex is not. */
final class TestServer {
    /**
     * Paths under the cobblemonskilltree namespace; NeoForgeStartTest requires each one to be a
     * registered puffish_skills reward type.
     */
    static final List<String> REWARD_TYPES = List.of(
            "apricorn_reward", "berry_reward", "harvest_yield_reward", "mulch_yield_reward", "green_thumb", "rare_harvest",
            "treasure_hunter", "second_wind", "lucky_catch", "perfect_iv_catch", "perfect_iv_hatch", "perfect_iv_type_mastery",
            "shiny_odds", "type_shiny_odds", "type_battle_experience_mastery", "quick_incubation", "battle_experience",
            "catch_rate", "type_catch_rate_mastery", "catch_rate_minimum", "type_catch_rate_minimum_mastery",
            "friendship_gain", "type_friendship_gain_mastery", "iv_catch_gain", "iv_catch_stat_gain",
            "type_iv_catch_gain_mastery", "hatch_iv_gain", "hatch_iv_stat_gain", "type_hatch_iv_gain_mastery", "ev_gain",
            "ev_stat_gain", "spawn_rarity", "type_spawn_weight_mastery", "cpsa_modifier", "cpsa_cleanup");
    /**
     * The experience source type paths that NeoForgeStartTest likewise requires to be registered.
     */
    static final List<String> SOURCE_TYPES = List.of(
            "starter_chosen", "pokedex_entry_seen", "pokedex_entry_owned", "fossil_revived", "pokemon_evolved",
            "pokemon_hatched", "pokemon_captured", "pokemon_fainted", "pokemon_defeated", "pokemon_healed",
            "apricorn_harvested", "berry_harvested", "campfire_pot_cooked", "pokemon_captured_type",
            "pokemon_battle_leveled_type", "pokemon_defeated_type");

    /** The mod's config file, in the tests' working directory. */
    static final Path CONFIG = Path.of("config", "cobblemonskilltree", "main.json");

    private TestServer() {
    }

    static Host start(Path packs, String loader, String... options) throws Exception {
        // For start(packs, "neoforge", "--cobbreeding") the arguments are --loader neoforge
        // --datapacks <packs> --op Steve --player Alex --cobbreeding. Extra options always follow
        // the fixed ones.
        List<String> args = new ArrayList<>(List.of("--loader", loader, "--datapacks", packs.toString(), "--op", "Steve", "--player", "Alex"));
        args.addAll(List.of(options));
        return Host.start(args.toArray(String[]::new));
    }

    /** A category cobblemonskilltree:NAME whose definition "d" has one reward; skills s1 and s2 both use it. */
    static void rewardCategory(Path packs, String name, String type, String data) throws IOException {
        // The reward sits in definition "d" and both skills point to it, so unlocking s1 and s2
        // applies the reward twice. The experience file lists no sources.
        category(packs, name, "{\"d\": {\"rewards\": [{\"type\": \"cobblemonskilltree:" + type + "\", \"data\": " + data + "}]}}",
                "{\"s1\": {\"definition\": \"d\"}, \"s2\": {\"definition\": \"d\"}}", "{\"sources\": []}");
    }

    /** A category cobblemonskilltree:NAME with one experience source. */
    static void sourceCategory(Path packs, String name, String type, String data) throws IOException {
        // Definitions and skills are empty objects, so such a category only gains experience and
        // has nothing to unlock.
        category(packs, name, "{}", "{}", "{\"sources\": [{\"type\": \"cobblemonskilltree:" + type + "\", \"data\": " + data + "}]}");
    }

    static void category(Path packs, String name, String definitions, String skills, String experience) throws IOException {
        Path base = packs.resolve("test/data/cobblemonskilltree/puffish_skills");
        // createDirectories also succeeds when the folder exists, so writing the same name again
        // overwrites its four files.
        Path category = Files.createDirectories(base.resolve("categories").resolve(name));
        Files.writeString(category.resolve("category.json"), "{\"unlocked_by_default\": true}");
        Files.writeString(category.resolve("definitions.json"), definitions);
        Files.writeString(category.resolve("skills.json"), skills);
        Files.writeString(category.resolve("experience.json"), experience);
        // The list is rebuilt from the folders on disk, so each call adds to it rather than
        // replacing it. After "harvest" and "mulch" it reads {"version": 3, "categories":
        // ["harvest", "mulch"]}, in whatever order Files.list yields them.
        try (Stream<Path> names = Files.list(base.resolve("categories"))) {
            Files.writeString(base.resolve("config.json"), "{\"version\": 3, \"categories\": ["
                    + names.map(path -> "\"" + path.getFileName() + "\"").collect(Collectors.joining(", ")) + "]}");
        }
    }

    static int experience(ServerPlayer player, String category) {
        return SkillsMod.getInstance().getExperience(player, ResourceLocation.fromNamespaceAndPath("cobblemonskilltree", category));
    }

    static Item item(String cobblemonPath) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cobblemon", cobblemonPath));
    }

    /** A red mint block at the given age. */
    static BlockState mint(int age) {
        BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("cobblemon", "red_mint")).defaultBlockState();
        // Sets the block's first property. For red_mint this is its only property, the
        // IntegerProperty "age" from 0 to 7 registered in Cobblemon.initialize, so mint(7) is the
        // top age.
        return state.setValue((IntegerProperty) state.getProperties().iterator().next(), age);
    }

    /** The console lines printed since the given count. */
    static List<String> outputSince(Host host, int from) {
        List<String> output = host.output();
        // subList gives a view backed by host.output(), not a copy; SkillTreeCommandsTest.run maps
        // it into a new list at once.
        return output.subList(from, output.size());
    }
}
