/*
 * Drives the friendship, IV, EV, spawn and CPSA rewards end to end on one shared server. start
 * writes eight reward categories, each with one definition d used by both skills s1 and s2, so
 * unlocking both doubles every amount. Each test unlocks skills with puffish_skills console
 * commands, then posts a Cobblemon event or runs the spawn influences for Steve. It compares the
 * changed values and the stats command output with worked numbers. Load problems are read back
 * from the server output, and relock runs after every test so no test sees another's progress.
 */
package com.midedor.cobblemonskilltree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.EvGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.spawner.PlayerSpawnerFactory;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class GainSpawnCpsaRewardsTest {
    /**
     * Stats that withIvs sets and ivs reads, in the same order as the start array {20, 10, 12, 30}
     * and every expected IV array.
     */
    private static final Stat[] IV_STATS = {Stats.HP, Stats.ATTACK, Stats.SPEED, Stats.SPECIAL_DEFENCE};
    /**
     * Every category written in start; relock walks this list, so a new category has to be added
     * here as well.
     */
    private static final List<String> CATEGORIES = List.of("friendship", "catch_iv", "hatch_iv", "ev", "spawn", "cpsa", "config", "bad");

    @TempDir
    static Path packs;
    /**
     * Shared by all tests: the server started once in start, and the player whose progress each
     * test changes.
     */
    static Host host;
    static ServerPlayer steve;

    @BeforeAll
    static void start() throws Exception {
        define("friendship", reward("friendship_gain", "\"percent\": \"50\""),
                reward("type_friendship_gain_mastery", "\"pokemon_type\": \"fire\", \"amount\": \"4\""));
        define("catch_iv", reward("iv_catch_gain", "\"percent\": \"10\""),
                reward("iv_catch_stat_gain", "\"stat\": \"speed\", \"percent\": \"100\""),
                reward("type_iv_catch_gain_mastery", "\"pokemon_type\": \"water\", \"stat\": \"attack\", \"amount\": \"5\""));
        define("hatch_iv", reward("hatch_iv_gain", "\"percent\": \"10\""),
                reward("hatch_iv_stat_gain", "\"stat\": \"speed\", \"percent\": \"100\""),
                reward("type_hatch_iv_gain_mastery", "\"pokemon_type\": \"grass\", \"stat\": \"attack\", \"amount\": \"5\""));
        define("ev", reward("ev_gain", "\"percent\": \"50\""), reward("ev_stat_gain", "\"stat\": \"attack\", \"percent\": \"100\""));
        define("spawn", reward("spawn_rarity", "\"tier\": \"2\""),
                reward("type_spawn_weight_mastery", "\"pokemon_type\": \"ghost\", \"percent\": \"50\""));
        define("cpsa", reward("cpsa_modifier", "\"modifier\": \"shiny_rate\", \"value\": \"3\""), reward("cpsa_cleanup", "\"scope\": \"fire\""));
        // Amounts are config references; the config file is deleted before start, so they resolve
        // against the default config, and configStats holds the per-skill values they give. The
        // last reward names a key that doesn't exist and is refused as reward 13.
        define("config", reward("friendship_gain", "\"percent\": \"config.skills.friendship_gain_1\""),
                reward("type_friendship_gain_mastery", "\"pokemon_type\": \"fire\", \"amount\": \"config.type_mastery.friendship_1\""),
                reward("iv_catch_gain", "\"percent\": \"config.skills.iv_catch_gain_1\""),
                reward("iv_catch_stat_gain", "\"stat\": \"hp\", \"percent\": \"config.skills.iv_catch_hp_1\""),
                reward("type_iv_catch_gain_mastery", "\"pokemon_type\": \"water\", \"stat\": \"attack\", \"amount\": \"config.type_mastery.iv\""),
                reward("hatch_iv_gain", "\"percent\": \"config.skills.hatch_iv_gain_2\""),
                reward("hatch_iv_stat_gain", "\"stat\": \"speed\", \"percent\": \"config.skills.hatch_iv_speed_1\""),
                reward("type_hatch_iv_gain_mastery", "\"pokemon_type\": \"grass\", \"stat\": \"defense\", \"amount\": \"config.type_mastery.hatch_iv\""),
                reward("ev_gain", "\"percent\": \"config.skills.ev_gain_2\""),
                reward("ev_stat_gain", "\"stat\": \"attack\", \"percent\": \"config.skills.ev_gain_attack_3\""),
                reward("spawn_rarity", "\"tier\": \"config.skills.spawn_rarity_3\""),
                reward("type_spawn_weight_mastery", "\"pokemon_type\": \"ghost\", \"percent\": \"config.type_mastery.spawn_weight_2\""),
                reward("cpsa_modifier", "\"modifier\": \"battle_bonus\", \"value\": \"config.type_mastery.battle_experience\""),
                reward("ev_stat_gain", "\"stat\": \"hp\", \"percent\": \"config.skills.ev_gain_luck_1\""));
        // Each reward breaks one rule, in this order, which is the order of the eight problem
        // messages expected for rewards 0 to 7.
        define("bad", reward("friendship_gain", "\"percent\": \"-5\""),
                reward("iv_catch_stat_gain", "\"stat\": \"luck\", \"percent\": \"5\""),
                reward("type_hatch_iv_gain_mastery", "\"pokemon_type\": \"lava\", \"stat\": \"hp\", \"amount\": \"1\""),
                reward("ev_gain", "\"percent\": \"many\""),
                reward("spawn_rarity", "\"tier\": \"-1\""),
                reward("type_spawn_weight_mastery", "\"pokemon_type\": \"fire\", \"percent\": \"1.5\""),
                reward("cpsa_modifier", "\"modifier\": \"Shiny-Rate\", \"value\": \"1\""),
                reward("cpsa_cleanup", "\"scope\": \"lava\""));
        // Removing the config file makes the server start from the default values that the config
        // category and configStats depend on.
        Files.deleteIfExists(TestServer.CONFIG);
        host = TestServer.start(packs, "fabric");
        steve = host.player("Steve");
        // score looks these objectives up by name, so they are created here for the cpsa and
        // config categories.
        host.server().getScoreboard().addObjective("cpsa_shiny_rate");
        host.server().getScoreboard().addObjective("cpsa_battle_bonus");
    }

    @AfterEach
    void relock() {
        // Unlocking first reopens a category that a test locked, then the reset drops its skills,
        // so every test starts with all categories open and nothing earned.
        CATEGORIES.forEach(name -> {
            host.console("puffish_skills category unlock Steve cobblemonskilltree:" + name);
            host.console("puffish_skills skills reset Steve cobblemonskilltree:" + name);
        });
    }

    @Test
    void friendshipGainRaisesEarnedFriendshipAndTypeMasteryOnlyItsType() {
        unlock("friendship", "s1");
        Pokemon charmander = owned("charmander");
        Pokemon bidoof = owned("bidoof");

        // Friendship moves from 10 to 20, a gain of 10: bidoof, not fire type, gets +50% and ends
        // at 25, while charmander's 31 fits the fire bonus of 4 being added before the rise, (10 +
        // 4) × 1.5 = 21. A gain not marked as earned stays at 20.
        assertEquals(31, friendship(charmander, 20, true));
        assertEquals(25, friendship(bidoof, 20, true));
        assertEquals(20, friendship(bidoof, 20, false));
        assertTrue(stats().containsAll(List.of("• Friendship Gain: +50%", "Fire", "• Friendship: +4")));
    }

    @Test
    void catchIvGainRaisesCaughtIvsUpTo31() {
        unlock("catch_iv", "s1");
        Pokemon squirtle = withIvs("squirtle");
        Pokemon charmander = withIvs("charmander");
        EmptyPokeBallEntity ball = new EmptyPokeBallEntity(steve.level(), new PokeBall(ResourceLocation.parse("cobblemon:poke_ball")));

        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(squirtle, steve, ball));
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(charmander, steve, ball));

        // From 20, 10, 12, 30: HP 20 × 1.1 = 22, Speed 12 × 2.1 = 25.2 to 25 since the speed
        // reward adds 100% to the shared 10%, Sp. Def 33 is capped at 31, and only squirtle gets
        // the water Attack bonus, (10 + 5) × 1.1 = 16.5 rounded to 17, against 11 for charmander.
        assertArrayEquals(new int[]{22, 17, 25, 31}, ivs(squirtle));
        assertArrayEquals(new int[]{22, 11, 25, 31}, ivs(charmander));
        assertTrue(stats().containsAll(List.of("Capture IV", "• All Stats: +10%", "• Speed: +100% (+110% effective)",
                "Water", "• Capture IV: Atk +5")));
    }

    @Test
    void hatchIvGainRaisesHatchedIvsUpTo31() {
        unlock("hatch_iv", "s1");
        Pokemon bulbasaur = withIvs("bulbasaur");
        Pokemon charmander = withIvs("charmander");

        CobblemonEvents.HATCH_EGG_POST.post(new HatchEggEvent.Post(steve, bulbasaur));
        CobblemonEvents.HATCH_EGG_POST.post(new HatchEggEvent.Post(steve, charmander));

        // Same numbers as the capture case, with the grass bonus landing on bulbasaur only.
        assertArrayEquals(new int[]{22, 17, 25, 31}, ivs(bulbasaur));
        assertArrayEquals(new int[]{22, 11, 25, 31}, ivs(charmander));
        assertTrue(stats().containsAll(List.of("Hatch IV", "• All Stats: +10%", "• Speed: +100% (+110% effective)",
                "Grass", "• Hatch IV: Atk +5")));
    }

    @Test
    void evGainRaisesOwnedPokemonsEvsUpTo252() {
        unlock("ev", "s1");
        Pokemon pikachu = owned("pikachu");
        // Never put in the party, so it is a Pokémon that Steve doesn't own.
        Pokemon wild = new Pokemon(PokemonSpecies.getByName("pikachu"), 5);

        // All stats +50% and Attack another +100%: 4 HP EVs become 6, 4 Attack EVs become 4 × 2.5
        // = 10, 200 Attack EVs would be 500 and are capped at 252, and the unowned Pikachu keeps
        // 4.
        assertEquals(6, evs(pikachu, Stats.HP, 4));
        assertEquals(10, evs(pikachu, Stats.ATTACK, 4));
        assertEquals(252, evs(pikachu, Stats.ATTACK, 200));
        assertEquals(4, evs(wild, Stats.HP, 4));
        assertTrue(stats().containsAll(List.of("EV Gain", "• All Stats: +50%", "• Attack: +100% (+150% effective)")));
    }

    @Test
    void spawnInfluencesMoveWeightToRarerBucketsAndRaiseTypedSpawns() {
        // With no skill unlocked the influences leave the base buckets and the ghost weight of 10
        // unchanged.
        Map<String, Float> plain = buckets();
        assertEquals(0.8F, plain.get("rare"));
        assertEquals(10.0F, weight("ghost"));

        // Each spawn skill carries tier 2, so s1 alone gives 2 tiers and s1 with s2 gives the 4
        // tiers shown by stats.
        unlock("spawn", "s1");
        Map<String, Float> tier2 = buckets();
        unlock("spawn", "s2");
        Map<String, Float> tier4 = buckets();

        // Tiers move weight out of common into the rarer buckets while the total stays at the base
        // 100.
        assertTrue(tier2.get("common") < 94.0F && tier2.get("rare") > 0.8F && tier2.get("ultra-rare") > 0.2F);
        assertTrue(tier4.get("common") < tier2.get("common") && tier4.get("rare") > tier2.get("rare"));
        assertEquals(100.0F, tier4.values().stream().reduce(0.0F, Float::sum), 0.001F);
        // Two ghost rewards of 50% make +100%, doubling 10 to 20; fire has no reward and stays at
        // 10.
        assertEquals(20.0F, weight("ghost"), 0.001F);
        assertEquals(10.0F, weight("fire"));
        assertTrue(stats().containsAll(List.of("• Spawn Rarity: +4 tiers", "Ghost", "• Spawn Weight: +100%")));
    }

    @Test
    void cpsaModifierAddsToItsScoreboardObjectiveAndCleanupParses() {
        unlock("cpsa", "s1");
        // Each cpsa skill adds its value of 3 to Steve's cpsa_shiny_rate score, and resetting the
        // category takes both back off.
        assertEquals(3, score("cpsa_shiny_rate"));
        unlock("cpsa", "s2");
        assertEquals(6, score("cpsa_shiny_rate"));
        host.console("puffish_skills skills reset Steve cobblemonskilltree:cpsa");
        assertEquals(0, score("cpsa_shiny_rate"));
        // No problem line for the cpsa category means the cleanup reward with scope fire was
        // accepted.
        assertTrue(host.output().stream().noneMatch(line -> line.contains("category cobblemonskilltree:cpsa,")));
    }

    @Test
    void badDataGivesAProblemAndTheRewardIsSkipped() {
        // These lines were printed while the server loaded the categories in start.
        List<String> problems = host.output().stream()
                .filter(line -> line.startsWith("[puffish_skills] Problem in category cobblemonskilltree:bad, definition d, reward "))
                .toList();
        List<String> expected = List.of("friendship_gain percent must be >= 0", "iv_catch_stat_gain stat must be one of",
                "type_hatch_iv_gain_mastery pokemon_type must be one of", "ev_gain percent must be an integer",
                "spawn_rarity tier must be >= 0", "type_spawn_weight_mastery percent must be an integer",
                "Invalid CPSA modifier: Shiny-Rate", "Unsupported CPSA cleanup scope: lava");
        // The problems must come in reward order, i matching the index in each message.
        assertEquals(expected.size(), problems.size());
        for (int i = 0; i < expected.size(); i++) {
            assertTrue(problems.get(i).startsWith("[puffish_skills] Problem in category cobblemonskilltree:bad, definition d, reward " + i + ": " + expected.get(i)), problems.get(i));
        }

        unlock("bad", "s1");
        // Every bad reward was skipped, so unlocking the skill leaves nothing to show.
        assertEquals(List.of("=== Cobblemon Skill Tree Stats: Steve ===", "No active non-zero skill tree stats."), stats());
    }

    @Test
    void anUnknownConfigReferenceIsRefused() {
        assertTrue(host.output().contains("[puffish_skills] Problem in category cobblemonskilltree:config, definition d, reward 13: "
                + "ev_stat_gain percent must be an integer or valid config reference, got: config.skills.ev_gain_luck_1"));
    }

    @Test
    void countsAddUpOverSkillsAndDropBackOnRelockAndReset() {
        // Two skills of the same definition double every amount, and cpsa_battle_bonus gains 30
        // per skill.
        unlock("config", "s1");
        unlock("config", "s2");
        assertEquals(configStats(2), stats());
        assertEquals(60, score("cpsa_battle_bonus"));

        // Locking the category removes its rewards as a reset does, and unlocking it again
        // restores them without a new skill unlock.
        host.console("puffish_skills category lock Steve cobblemonskilltree:config");
        assertEquals(configStats(0), stats());
        assertEquals(0, score("cpsa_battle_bonus"));

        host.console("puffish_skills category unlock Steve cobblemonskilltree:config");
        assertEquals(configStats(2), stats());
        host.console("puffish_skills skills reset Steve cobblemonskilltree:config");
        assertEquals(configStats(0), stats());
        assertEquals(0, score("cpsa_battle_bonus"));
    }

    /**
     * Expected stats output once n config skills are active, each line scaling a default per-skill
     * value by n; for n = 2 Attack EVs read +30% (+50% effective) because the 20% for all stats is
     * added. With n = 0 only the header and the empty notice remain.
     */
    private static List<String> configStats(int n) {
        if (n == 0) {
            return List.of("=== Cobblemon Skill Tree Stats: Steve ===", "No active non-zero skill tree stats.");
        }
        return List.of("=== Cobblemon Skill Tree Stats: Steve ===",
                "General", "• Friendship Gain: +" + 5 * n + "%", "• Spawn Rarity: +" + 3 * n + " tiers",
                "EV Gain", "• All Stats: +" + 10 * n + "%", "• Attack: +" + 15 * n + "% (+" + 25 * n + "% effective)",
                "Capture IV", "• All Stats: +" + n + "%", "• HP: +" + 2 * n + "% (+" + 3 * n + "% effective)",
                "Hatch IV", "• All Stats: +" + 3 * n + "%", "• Speed: +" + 2 * n + "% (+" + 5 * n + "% effective)",
                "Type Mastery", "Fire", "• Friendship: +" + 2 * n, "Water", "• Capture IV: Atk +" + 3 * n,
                "Grass", "• Hatch IV: Def +" + 3 * n, "Ghost", "• Spawn Weight: +" + 2 * n + "%");
    }

    /**
     * Writes a category whose one definition d holds the given rewards, with two skills s1 and s2
     * that both use d and no experience sources.
     */
    private static void define(String category, String... rewards) throws Exception {
        TestServer.category(packs, category, "{\"d\": {\"rewards\": [" + String.join(", ", rewards) + "]}}",
                "{\"s1\": {\"definition\": \"d\"}, \"s2\": {\"definition\": \"d\"}}", "{\"sources\": []}");
    }

    /**
     * Builds one reward of the cobblemonskilltree namespace; data is the raw JSON body of the data
     * object.
     */
    private static String reward(String type, String data) {
        return "{\"type\": \"cobblemonskilltree:" + type + "\", \"data\": {" + data + "}}";
    }

    private static void unlock(String category, String skill) {
        host.console("puffish_skills skills unlock Steve cobblemonskilltree:" + category + " " + skill);
    }

    /**
     * Runs the stats command and returns only the lines it printed, skipping one line so the list
     * starts at the header, with the § formatting codes removed.
     */
    private static List<String> stats() {
        int from = host.output().size() + 1;
        host.console("cobblemonskilltree stats Steve");
        return TestServer.outputSince(host, from).stream().map(line -> line.replaceAll("§.", "")).toList();
    }

    /**
     * Level 5, friendship 10 as the starting point for the friendship case, and placed in Steve's
     * party so it counts as his, unlike the wild Pikachu in the EV case.
     */
    private static Pokemon owned(String species) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByName(species), 5);
        pokemon.setFriendship(10);
        Cobblemon.INSTANCE.getStorage().getParty(steve).add(pokemon);
        return pokemon;
    }

    private static Pokemon withIvs(String species) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByName(species), 5);
        int[] ivs = {20, 10, 12, 30};
        for (int i = 0; i < ivs.length; i++) {
            pokemon.setIV(IV_STATS[i], ivs[i]);
        }
        return pokemon;
    }

    private static int[] ivs(Pokemon pokemon) {
        int[] ivs = new int[IV_STATS.length];
        for (int i = 0; i < ivs.length; i++) {
            ivs[i] = pokemon.getIvs().getOrDefault(IV_STATS[i]);
        }
        return ivs;
    }

    /**
     * Posts a friendship change and returns the new value as the listeners left it.
     */
    private static int friendship(Pokemon pokemon, int newFriendship, boolean earned) {
        FriendshipUpdatedEvent event = new FriendshipUpdatedEvent(pokemon, newFriendship, earned);
        CobblemonEvents.FRIENDSHIP_UPDATED.post(event);
        return event.getNewFriendship();
    }

    /**
     * Posts an EV gain before it is applied and returns the amount as the listeners left it.
     */
    private static int evs(Pokemon pokemon, Stat stat, int amount) {
        EvGainedEvent.Pre event = new EvGainedEvent.Pre(pokemon, stat, amount);
        CobblemonEvents.EV_GAINED_EVENT_PRE.post(event);
        return event.getAmount();
    }

    /**
     * Runs every player spawn influence for Steve over a fresh map of the base bucket weights,
     * which add up to 100, and returns the changed map.
     */
    private static Map<String, Float> buckets() {
        Map<String, Float> weights = new LinkedHashMap<>();
        weights.put("common", 94.0F);
        weights.put("uncommon", 5.0F);
        weights.put("rare", 0.8F);
        weights.put("ultra-rare", 0.2F);
        PlayerSpawnerFactory.INSTANCE.getInfluenceBuilders().forEach(builder -> builder.invoke(steve).affectBucketWeights(weights));
        return weights;
    }

    /**
     * Passes a spawn detail labelled with the type through each influence in turn, starting from a
     * weight of 10.
     */
    private static float weight(String label) {
        float weight = 10.0F;
        for (var builder : PlayerSpawnerFactory.INSTANCE.getInfluenceBuilders()) {
            weight = builder.invoke(steve).affectWeight(new SpawnDetail(List.of(label)), null, weight);
        }
        return weight;
    }

    /**
     * Reads Steve's score on the named objective, creating the score entry if it is missing.
     */
    private static int score(String objective) {
        Scoreboard scoreboard = host.server().getScoreboard();
        return scoreboard.getOrCreatePlayerScore(steve, scoreboard.getObjective(objective)).get();
    }
}
