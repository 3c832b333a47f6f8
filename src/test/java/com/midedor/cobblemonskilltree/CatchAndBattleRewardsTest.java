/*
 * Starts one server with a skill category per reward type, unlocks skills through puffish_skills
 * console commands, then posts Cobblemon events directly and checks how each reward changes drops,
 * healing, ball refunds, IVs, shiny odds, battle experience and catch results, and what the stats
 * command prints. Every category is written into the static pack folder before start launches the
 * single host, so all tests share that host and the players Steve and Alex. After every test,
 * resetSteve resets Steve in each category recorded by reward. Categories built by rewards are
 * unlocked only by players who log in for a single test. Helpers build a Pokemon, post an event
 * and read back the field the listeners changed.
 */
package com.midedor.cobblemonskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.drop.DropEntry;
import com.cobblemon.mod.common.api.drop.DropTable;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokemonCatchRateEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.ShinyChanceCalculationEvent;
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.experience.BattleExperienceSource;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.ranges.IntRange;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class CatchAndBattleRewardsTest {
    /**
     * Names of the categories created by reward, kept so resetSteve can reset Steve in each of
     * them after every test.
     */
    private static final List<String> CATEGORIES = new ArrayList<>();
    /**
     * A battle-kind experience source on a battle with no actors; experience() compares it with a
     * SidemodExperienceSource to show that only battle experience is raised.
     */
    private static final BattleExperienceSource BATTLE = new BattleExperienceSource(new PokemonBattle(List.of()));

    /**
     * Static, so JUnit creates one folder for the whole class before start runs and writes every
     * data pack into it.
     */
    @TempDir
    static Path packs;
    private static Host host;
    private static ServerPlayer steve;

    @BeforeAll
    static void start() throws Exception {
        // Removing the config makes the server write its defaults on start, and the references in
        // the "config" category resolve against those defaults.
        Files.deleteIfExists(TestServer.CONFIG);
        reward("treasure", "treasure_hunter", "{}");
        reward("wind", "second_wind", "{\"chance\": \"1.0\"}");
        reward("lucky", "lucky_catch", "{\"chance\": \"1.0\"}");
        reward("perfect_catch", "perfect_iv_catch", "{\"chance\": \"1.0\"}");
        reward("perfect_hatch", "perfect_iv_hatch", "{\"chance\": \"1.0\"}");
        reward("perfect_fire", "perfect_iv_type_mastery", "{\"pokemon_type\": \"fire\", \"chance\": \"1.0\"}");
        reward("shiny", "shiny_odds", "{\"percent\": \"50\"}");
        reward("shiny_fire", "type_shiny_odds", "{\"pokemon_type\": \"fire\", \"percent\": \"25\"}");
        reward("battle", "battle_experience", "{\"percent\": \"10\"}");
        reward("battle_fire", "type_battle_experience_mastery", "{\"pokemon_type\": \"fire\", \"percent\": \"30\"}");
        reward("catch", "catch_rate", "{\"percent\": \"20\"}");
        reward("catch_water", "type_catch_rate_mastery", "{\"pokemon_type\": \"water\", \"percent\": \"50\"}");
        reward("minimum", "catch_rate_minimum", "{\"percent\": \"100\"}");
        reward("minimum_ghost", "type_catch_rate_minimum_mastery", "{\"pokemon_type\": \"ghost\", \"percent\": \"100\"}");
        // Each of the eight entries breaks one rule: a chance above 1.0, a non-number, an unknown
        // type, a negative percent, an unknown config reference or a non-integer percent.
        // badDataIsReportedAndItsRewardSkipped expects one problem line for each entry.
        rewards("bad", "second_wind", "{\"chance\": \"1.5\"}",
                "lucky_catch", "{\"chance\": \"often\"}",
                "perfect_iv_type_mastery", "{\"pokemon_type\": \"plasma\", \"chance\": \"0.5\"}",
                "shiny_odds", "{\"percent\": \"-1\"}",
                "type_battle_experience_mastery", "{\"pokemon_type\": \"fire\", \"percent\": \"-5\"}",
                "battle_experience", "{\"percent\": \"config.skills.nope\"}",
                "catch_rate", "{\"percent\": \"2.5\"}",
                "type_catch_rate_minimum_mastery", "{\"pokemon_type\": \"shadow\", \"percent\": \"5\"}");
        // Config references, some with a section (perks, skills, type_mastery) and some bare, plus
        // a padded, capitalised type; configReferencesResolve checks the values they resolve to.
        rewards("config", "second_wind", "{\"chance\": \"config.perks.second_wind\"}",
                "lucky_catch", "{\"chance\": \"config.lucky_catch\"}",
                "perfect_iv_catch", "{\"chance\": \"config.perks.perfect_catch\"}",
                "perfect_iv_type_mastery", "{\"pokemon_type\": \" Dragon \", \"chance\": \"config.type_mastery.perfect_potential\"}",
                "type_shiny_odds", "{\"pokemon_type\": \"dragon\", \"percent\": \"config.type_mastery.shiny_chance\"}",
                "type_battle_experience_mastery", "{\"pokemon_type\": \"dragon\", \"percent\": \"config.type_mastery.battle_experience\"}",
                "battle_experience", "{\"percent\": \"config.battle_experience_1\"}",
                "catch_rate", "{\"percent\": \"config.skills.catch_rate_3\"}",
                "type_catch_rate_mastery", "{\"pokemon_type\": \"dragon\", \"percent\": \"config.type_mastery.catch_rate_2\"}",
                "catch_rate_minimum", "{\"percent\": \"config.skills.catch_rate_minimum_3\"}",
                "type_catch_rate_minimum_mastery", "{\"pokemon_type\": \"dragon\", \"percent\": \"config.type_mastery.catch_rate_minimum\"}");
        // Every reward type appears once with small values. The two skills share one definition,
        // so unlocking both doubles each value, e.g. catch_rate 6 becomes +12%.
        rewards("stack", "treasure_hunter", "{}",
                "second_wind", "{\"chance\": \"0.1\"}",
                "lucky_catch", "{\"chance\": \"0.2\"}",
                "perfect_iv_catch", "{\"chance\": \"0.15\"}",
                "perfect_iv_hatch", "{\"chance\": \"0.05\"}",
                "perfect_iv_type_mastery", "{\"pokemon_type\": \"rock\", \"chance\": \"0.25\"}",
                "shiny_odds", "{\"percent\": \"3\"}",
                "type_shiny_odds", "{\"pokemon_type\": \"rock\", \"percent\": \"4\"}",
                "battle_experience", "{\"percent\": \"10\"}",
                "type_battle_experience_mastery", "{\"pokemon_type\": \"rock\", \"percent\": \"30\"}",
                "catch_rate", "{\"percent\": \"6\"}",
                "type_catch_rate_mastery", "{\"pokemon_type\": \"rock\", \"percent\": \"7\"}",
                "catch_rate_minimum", "{\"percent\": \"8\"}",
                "type_catch_rate_minimum_mastery", "{\"pokemon_type\": \"rock\", \"percent\": \"9\"}");
        // Started only after every category is written, so startup loads them all and its output
        // holds the problem lines that the bad-data test reads.
        host = TestServer.start(packs, "fabric");
        steve = host.player("Steve");
    }

    @AfterEach
    void resetSteve() {
        // Only Steve, and only categories from reward, are reset. Tests that unlock for another
        // player either reset that player themselves or use a player no other test touches.
        CATEGORIES.forEach(category -> host.console("puffish_skills skills reset Steve cobblemonskilltree:" + category));
    }

    @Test
    void treasureHunterAddsBonusDropsForWildPokemon() {
        unlock("Steve", "treasure", "s1");
        DropEntry oran = new DropEntry(ResourceLocation.fromNamespaceAndPath("cobblemon", "oran_berry"), 1, 100.0F);
        DropTable table = new DropTable(new IntRange(1, 1), List.of(oran), new Random(1));

        assertEquals(2, drop(table, steve, pokemon("bidoof", null)).getDrops().size());
        assertEquals(1, drop(table, steve, pokemon("eevee", steve)).getDrops().size());
        assertEquals(1, drop(table, host.player("Alex"), pokemon("bidoof", null)).getDrops().size());
        assertTrue(stats("Steve").contains(line("Treasure Hunter", "Active")));
    }

    @Test
    void secondWindHealsTheWinnersPartyOnTheNextTick() {
        ServerPlayer alex = host.player("Alex");
        unlock("Steve", "wind", "s1");
        unlock("Alex", "wind", "s1");
        Pokemon steves = pokemon("squirtle", steve);
        Pokemon alexs = pokemon("pikachu", alex);
        steves.setCurrentHealth(1);
        alexs.setCurrentHealth(1);
        BattleActor winner = new BattleActor(List.of(steve.getUUID()));
        BattleActor loser = new BattleActor(List.of(alex.getUUID()));

        CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(new PokemonBattle(List.of(winner, loser)), List.of(winner)));
        assertEquals(1, steves.getCurrentHealth());
        host.tick();

        assertEquals(steves.getMaxHealth(), steves.getCurrentHealth());
        assertEquals(1, alexs.getCurrentHealth());
        assertEquals("Second Wind! Your party was fully healed.", lastMessage(steve));
        assertTrue(host.output().contains("[sound to Steve] cobblemon:block.healing_machine.active"));
        assertTrue(stats("Steve").contains(line("Second Wind", "100%")));
        // Alex is reset here because resetSteve only resets Steve.
        host.console("puffish_skills skills reset Alex cobblemonskilltree:wind");
    }

    @Test
    void luckyCatchRefundsTheBall() {
        unlock("Steve", "lucky", "s1");
        capture(pokemon("bidoof", null), "great_ball");

        Item ball = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("cobblemon", "great_ball"));
        assertEquals(1, steve.getInventory().items.stream().filter(stack -> stack.is(ball)).mapToInt(ItemStack::getCount).sum());
        assertEquals("🍀 Lucky Catch! great_ball was recovered.", lastMessage(steve));
        assertTrue(stats("Steve").contains(line("Lucky Catch", "100%")));
    }

    @Test
    void perfectIvRewardsPerfectTheLowestIvOnCatchHatchAndMatchingType() {
        unlock("Steve", "perfect_catch", "s1");
        Pokemon caught = lowAttack(pokemon("bidoof", null));
        capture(caught, "poke_ball");
        assertEquals(31, caught.getIvs().getOrDefault(Stats.ATTACK));
        assertEquals(20, caught.getIvs().getOrDefault(Stats.SPEED));
        assertEquals("[Cobblemon Skill Tree] Perfect Catch proc: lowest IV perfected!", lastMessage(steve));

        Pokemon hatched = lowAttack(pokemon("bidoof", null));
        // Perfect Catch is reset first, so the next hatch shows that it does not act on hatching.
        host.console("puffish_skills skills reset Steve cobblemonskilltree:perfect_catch");
        CobblemonEvents.HATCH_EGG_POST.post(new HatchEggEvent.Post(steve, hatched));
        assertEquals(5, hatched.getIvs().getOrDefault(Stats.ATTACK));
        unlock("Steve", "perfect_hatch", "s1");
        CobblemonEvents.HATCH_EGG_POST.post(new HatchEggEvent.Post(steve, hatched));
        assertEquals(31, hatched.getIvs().getOrDefault(Stats.ATTACK));
        assertEquals("[Cobblemon Skill Tree] Perfect Hatch proc: lowest IV perfected!", lastMessage(steve));

        host.console("puffish_skills skills reset Steve cobblemonskilltree:perfect_hatch");
        unlock("Steve", "perfect_fire", "s1");
        Pokemon normal = lowAttack(pokemon("bidoof", null));
        Pokemon fire = lowAttack(pokemon("charmander", null));
        capture(normal, "poke_ball");
        capture(fire, "poke_ball");
        assertEquals(5, normal.getIvs().getOrDefault(Stats.ATTACK));
        assertEquals(31, fire.getIvs().getOrDefault(Stats.ATTACK));
        assertTrue(section("Steve", "§bFire").contains(line("Perfect Potential", "100%")));
    }

    @Test
    void shinyOddsLowerTheShinyChanceMoreForTheirType() {
        unlock("Steve", "shiny", "s1");
        unlock("Steve", "shiny_fire", "s1");

        assertEquals(4096.0F, shinyChance("bidoof", 8192.0F));
        assertEquals(2048.0F, shinyChance("charmander", 8192.0F));
        assertEquals(List.of(line("Shiny Odds", "+50%")), section("Steve", "§eGeneral"));
        assertEquals(List.of(line("Shiny Odds", "+25%")), section("Steve", "§bFire"));
    }

    @Test
    void shinyBonusIsCappedAt99PercentAndTheChanceAtOneInOne() {
        unlock("Steve", "shiny", "s1");
        unlock("Steve", "shiny", "s2");
        unlock("Steve", "shiny_fire", "s1");

        assertEquals(81.92F, shinyChance("charmander", 8192.0F), 0.001F);
        assertEquals(1.0F, shinyChance("bidoof", 50.0F));
    }

    @Test
    void battleExperienceRaisesBattleExperienceOnly() {
        Pokemon fire = pokemon("charmander", steve);
        unlock("Steve", "battle", "s1");
        assertEquals(110, experience(fire, BATTLE));
        assertEquals(100, experience(fire, new SidemodExperienceSource("other")));
        assertEquals(List.of(line("Battle Experience", "+10%")), section("Steve", "§eGeneral"));

        host.console("puffish_skills skills reset Steve cobblemonskilltree:battle");
        unlock("Steve", "battle_fire", "s1");
        assertEquals(130, experience(fire, BATTLE));
        assertEquals(100, experience(fire, new SidemodExperienceSource("other")));
        assertEquals(100, experience(pokemon("bidoof", steve), BATTLE));
        assertEquals(List.of(line("Battle Experience", "+30%")), section("Steve", "§bFire"));
    }

    @Test
    void catchRateRaisesTheCatchRateMoreForItsType() {
        unlock("Steve", "catch", "s1");
        unlock("Steve", "catch_water", "s1");

        assertEquals(12.0F, catchRate("bidoof", 10.0F), 0.0001F);
        assertEquals(17.0F, catchRate("squirtle", 10.0F), 0.0001F);
        assertEquals(List.of(line("Catch Rate", "+20%")), section("Steve", "§eGeneral"));
        assertEquals(List.of(line("Catch Rate", "+50%")), section("Steve", "§bWater"));
    }

    @Test
    void catchRateMinimumForcesTheCapture() {
        unlock("Steve", "minimum_ghost", "s1");
        assertFalse(forcedCapture("bidoof"));
        assertTrue(forcedCapture("gastly"));

        unlock("Steve", "minimum", "s1");
        assertTrue(forcedCapture("bidoof"));
        assertEquals(List.of(line("Minimum Catch Rate", "+100%")), section("Steve", "§eGeneral"));
        assertEquals(List.of(line("Minimum Catch Rate", "+100%")), section("Steve", "§bGhost"));
    }

    @Test
    void badDataIsReportedAndItsRewardSkipped() {
        // Problems are printed while the server starts, so they are read from the whole output;
        // one line per broken entry gives eight.
        List<String> problems = host.output().stream()
                .filter(line -> line.startsWith("[puffish_skills] Problem in category cobblemonskilltree:bad, definition d, reward ")).toList();
        assertEquals(8, problems.size());
        // Each fragment must appear in some problem line; the unknown-type message is checked in
        // two parts, around its list of types.
        for (String message : List.of("second_wind chance must be between 0.0 and 1.0",
                "lucky_catch chance must be a number or valid config reference, got: often",
                "perfect_iv_type_mastery pokemon_type must be one of [normal, fire, ", "got: plasma",
                "shiny_odds percent must be a finite number >= 0",
                "type_battle_experience_mastery percent must be >= 0",
                "battle_experience percent must be an integer or valid config reference, got: config.skills.nope",
                "catch_rate percent must be an integer or valid config reference, got: 2.5",
                "type_catch_rate_minimum_mastery pokemon_type must be one of")) {
            assertTrue(problems.stream().anyMatch(line -> line.contains(message)), message);
        }
        // Bob logs in just for this test. Every entry of the bad definition is skipped, so
        // unlocking it leaves no stats.
        host.login("Bob", false);
        unlock("Bob", "bad", "s1");
        assertTrue(stats("Bob").contains("§7No active non-zero skill tree stats."));
    }

    @Test
    void configReferencesResolve() {
        host.login("Carol", false);
        unlock("Carol", "config", "s1");

        assertEquals(List.of(line("Battle Experience", "+5%"), line("Catch Rate", "+7%"), line("Minimum Catch Rate", "+3%")),
                section("Carol", "§eGeneral"));
        assertEquals(List.of(line("Lucky Catch", "10%"), line("Perfect Catch", "2%"), line("Second Wind", "25%")),
                section("Carol", "§ePerks"));
        assertEquals(List.of(line("Catch Rate", "+10%"), line("Minimum Catch Rate", "+2%"), line("Battle Experience", "+30%"),
                line("Shiny Odds", "+5%"), line("Perfect Potential", "1%")), section("Carol", "§bDragon"));
    }

    @Test
    void countsAddUpOverSkillsAndDropBackOnRelockAndReset() {
        ServerPlayer dave = host.login("Dave", false);
        Pokemon rock = pokemon("geodude", dave);
        unlock("Dave", "stack", "s1");
        unlock("Dave", "stack", "s2");
        assertEquals(List.of(line("Battle Experience", "+20%"), line("Catch Rate", "+12%"), line("Minimum Catch Rate", "+16%"),
                line("Shiny Odds", "+6%")), section("Dave", "§eGeneral"));
        assertEquals(List.of(line("Lucky Catch", "40%"), line("Perfect Catch", "30%"), line("Perfect Hatch", "10%"),
                line("Second Wind", "20%"), line("Treasure Hunter", "Active")), section("Dave", "§ePerks"));
        assertEquals(List.of(line("Catch Rate", "+14%"), line("Minimum Catch Rate", "+18%"), line("Battle Experience", "+60%"),
                line("Shiny Odds", "+8%"), line("Perfect Potential", "50%")), section("Dave", "§bRock"));
        assertEquals(192, experience(rock, BATTLE));

        host.console("puffish_skills category lock Dave cobblemonskilltree:stack");
        assertTrue(stats("Dave").contains("§7No active non-zero skill tree stats."));
        assertEquals(100, experience(rock, BATTLE));
        host.console("puffish_skills category unlock Dave cobblemonskilltree:stack");
        assertEquals(List.of(line("Battle Experience", "+20%"), line("Catch Rate", "+12%"), line("Minimum Catch Rate", "+16%"),
                line("Shiny Odds", "+6%")), section("Dave", "§eGeneral"));
        host.console("puffish_skills skills reset Dave cobblemonskilltree:stack");
        assertTrue(stats("Dave").contains("§7No active non-zero skill tree stats."));
        assertEquals(100, experience(rock, BATTLE));
    }

    /**
     * Writes a one-reward category through TestServer.rewardCategory and records its name for
     * resetSteve.
     */
    private static void reward(String category, String type, String data) throws Exception {
        TestServer.rewardCategory(packs, category, type, data);
        CATEGORIES.add(category);
    }

    /**
     * Reads the varargs as type/data pairs, so an odd count throws on typesAndData[i + 1]. Every
     * reward goes into definition d, which skills s1 and s2 both use, so each skill unlock adds
     * the full set. The category has no experience sources.
     */
    private static void rewards(String category, String... typesAndData) throws Exception {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < typesAndData.length; i += 2) {
            entries.add("{\"type\": \"cobblemonskilltree:" + typesAndData[i] + "\", \"data\": " + typesAndData[i + 1] + "}");
        }
        TestServer.category(packs, category, "{\"d\": {\"rewards\": [" + String.join(", ", entries) + "]}}",
                "{\"s1\": {\"definition\": \"d\"}, \"s2\": {\"definition\": \"d\"}}", "{\"sources\": []}");
    }

    private static void unlock(String player, String category, String skill) {
        host.console("puffish_skills skills unlock " + player + " cobblemonskilltree:" + category + " " + skill);
    }

    /**
     * Records the output size before the command, so only the lines that command printed are
     * returned.
     */
    private static List<String> stats(String player) {
        int from = host.output().size();
        host.console("cobblemonskilltree stats " + player);
        return TestServer.outputSince(host, from);
    }

    /**
     * Returns the bullet lines right after header. indexOf gives -1 for a missing header, which
     * makes start 0, and the assert rejects that. The loop stops at the first line that is not a
     * "§7•" bullet, such as the next header.
     */
    private static List<String> section(String player, String header) {
        List<String> stats = stats(player);
        int start = stats.indexOf(header) + 1;
        assertTrue(start > 0, header);
        int end = start;
        while (end < stats.size() && stats.get(end).startsWith("§7•")) {
            end++;
        }
        return stats.subList(start, end);
    }

    /**
     * Builds one stats line in the exact formatting the stats command prints, colour codes
     * included.
     */
    private static String line(String name, String value) {
        return "§7• §f" + name + ": §a" + value;
    }

    /**
     * Throws if the player has received no messages.
     */
    private static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.getReceivedMessages();
        return messages.get(messages.size() - 1).getString();
    }

    /**
     * Creates a level-10 Pokemon. A null owner keeps it out of every party, and the listeners then
     * treat it as wild, as Treasure Hunter shows.
     */
    private static Pokemon pokemon(String species, ServerPlayer owner) {
        Pokemon pokemon = new Pokemon(PokemonSpecies.getByName(species), 10);
        if (owner != null) {
            Cobblemon.INSTANCE.getStorage().getParty(owner).add(pokemon);
        }
        return pokemon;
    }

    /**
     * Makes attack the single lowest IV (5 against 20), so the perfect-IV rewards have one clear
     * target.
     */
    private static Pokemon lowAttack(Pokemon pokemon) {
        for (Stat stat : Stats.Companion.getPERMANENT()) {
            pokemon.setIV(stat, stat == Stats.ATTACK ? 5 : 20);
        }
        return pokemon;
    }

    /**
     * Wraps the Pokemon in an entity in the player's level, posts the event and returns it, so the
     * caller can count the drops the listeners left.
     */
    private static LootDroppedEvent drop(DropTable table, ServerPlayer player, Pokemon pokemon) {
        LootDroppedEvent event = new LootDroppedEvent(table, player, new PokemonEntity(player.level(), pokemon), table.getEntries());
        CobblemonEvents.LOOT_DROPPED.post(event);
        return event;
    }

    /**
     * Always captures for Steve with the named ball; Lucky Catch reports the refund by that ball's
     * path.
     */
    private static void capture(Pokemon pokemon, String ball) {
        PokeBall pokeBall = new PokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", ball));
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(pokemon, steve, new EmptyPokeBallEntity(steve.level(), pokeBall)));
    }

    /**
     * Posts the event for a wild Pokemon and evaluates it for Steve, so Steve's shiny rewards
     * decide the result.
     */
    private static float shinyChance(String species, float base) {
        ShinyChanceCalculationEvent event = new ShinyChanceCalculationEvent(base, pokemon(species, null));
        CobblemonEvents.SHINY_CHANCE_CALCULATION.post(event);
        return event.calculate(steve);
    }

    /**
     * Starts from 100 experience, so the result reads as a percentage of the base.
     */
    private static int experience(Pokemon pokemon, ExperienceSource source) {
        ExperienceGainedEvent.Pre event = new ExperienceGainedEvent.Pre(pokemon, source, 100);
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.post(event);
        return event.getExperience();
    }

    /**
     * Returns the catch rate after the listeners have adjusted it for Steve.
     */
    private static float catchRate(String species, float base) {
        PokemonCatchRateEvent event = new PokemonCatchRateEvent(steve, new PokemonEntity(steve.level(), pokemon(species, null)), base);
        CobblemonEvents.POKEMON_CATCH_RATE.post(event);
        return event.getCatchRate();
    }

    /**
     * Reports whether the listeners left the capture result successful. With no minimum that
     * applies, as for bidoof under the ghost reward, the capture is not successful.
     */
    private static boolean forcedCapture(String species) {
        PokeBallCaptureCalculatedEvent event = new PokeBallCaptureCalculatedEvent(steve,
                new PokemonEntity(steve.level(), pokemon(species, null)), new CaptureContext(1, false, false));
        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.post(event);
        return event.getCaptureResult().isSuccessfulCapture();
    }
}
