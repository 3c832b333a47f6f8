/*
 * Starts a server whose data packs give one category per experience source type, then posts
 * Cobblemon events, or calls a source's trigger directly, and measures how much category
 * experience Steve gains. Each row of the sources table holds a category name, a source type and
 * data, mixing literal numbers, numeric strings and config references that resolve against the
 * default config. The bad category holds five sources, and the first four are invalid, so its test
 * checks the startup problems and that only the last source is kept. The party Pokemon ace and
 * squirtle are shared across tests, and gained measures a before/after difference so earlier tests
 * don't change a count.
 */
package com.midedor.cobblemonskilltree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.apricorn.Apricorn;
import com.cobblemon.mod.common.api.battles.interpreter.BattleContext;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.berry.Berries;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.FossilRevivedEvent;
import com.cobblemon.mod.common.api.events.pokemon.HatchEggEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokedexDataChangedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.api.events.starter.StarterChosenEvent;
import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.experience.BattleExperienceSource;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.midedor.cobblemonskilltree.experience.CampfirePotCookedExperienceSource;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class ExperienceSourcesTest {
    /**
     * One folder for the class, filled by start before the server starts.
     */
    @TempDir
    static Path packs;
    static Host host;
    static ServerPlayer steve;
    static Pokemon ace;
    static Pokemon squirtle;

    @BeforeAll
    static void start() throws Exception {
        // Deleting the config makes start write defaults, and the config.experience references
        // resolve to those defaults.
        Files.deleteIfExists(TestServer.CONFIG);
        String[][] sources = {
                {"starter", "starter_chosen", "{\"experience\": \"config.experience.starter_chosen\"}"},
                {"seen", "pokedex_entry_seen", "{\"experience\": 4}"},
                {"owned", "pokedex_entry_owned", "{\"experience\": \"config.experience.pokedex_entry_owned\"}"},
                {"fossil", "fossil_revived", "{\"experience\": \"config.experience.fossil_revived\"}"},
                {"evolved", "pokemon_evolved", "{\"experience\": 8}"},
                {"hatched", "pokemon_hatched", "{\"experience\": \"config.experience.pokemon_hatched\"}"},
                {"captured", "pokemon_captured", "{\"experience\": 5}"},
                {"fainted", "pokemon_fainted", "{\"experience\": \"config.experience.pokemon_fainted\"}"},
                {"defeated", "pokemon_defeated", "{\"experience\": 9}"},
                {"healed", "pokemon_healed", "{\"experience\": \"config.experience.pokemon_healed\"}"},
                {"apricorn", "apricorn_harvested", "{\"experience\": 3}"},
                {"berry", "berry_harvested", "{\"experience\": \"config.experience.berry_harvested\"}"},
                {"cooked", "campfire_pot_cooked", "{\"experience\": 3}"},
                {"captured_type", "pokemon_captured_type", "{\"pokemon_type\": \"fire\", \"experience\": \"5\"}"},
                {"leveled_type", "pokemon_battle_leveled_type",
                        "{\"pokemon_type\": \" Water \", \"experience\": \"config.experience.pokemon_battle_leveled_type\"}"},
                {"defeated_type", "pokemon_defeated_type", "{\"pokemon_type\": \"grass\", \"experience\": \"4\"}"}};
        // Each row becomes its own category, so each test reads experience from a single source.
        for (String[] source : sources) {
            TestServer.sourceCategory(packs, source[0], source[1], source[2]);
        }
        // Source indices 0 to 4 are an unknown config reference, an extra bonus field, an unknown
        // type, a typed source with an unknown reference, and a valid source worth 1.
        TestServer.category(packs, "bad", "{}", "{}", "{\"sources\": ["
                + source("pokemon_captured", "{\"experience\": \"config.experience.nope\"}") + ", "
                + source("pokemon_captured", "{\"experience\": 2, \"bonus\": 1}") + ", "
                + source("pokemon_captured_type", "{\"pokemon_type\": \"plasma\", \"experience\": \"5\"}") + ", "
                + source("pokemon_captured_type", "{\"pokemon_type\": \"fire\", \"experience\": \"config.experience.nope\"}") + ", "
                + source("pokemon_captured", "{\"experience\": 1}") + "]}");
        // Categories are written before start, so startup loads them and reports the bad ones.
        host = TestServer.start(packs, "fabric");
        steve = host.player("Steve");
        ace = owned("bidoof");
        squirtle = owned("squirtle");
    }

    /**
     * Builds one source entry as JSON, with the cobblemonskilltree: namespace prefixed to the
     * type.
     */
    private static String source(String type, String data) {
        return "{\"type\": \"cobblemonskilltree:" + type + "\", \"data\": " + data + "}";
    }

    /**
     * Level 10 and in no party, so it counts as wild.
     */
    private static Pokemon wild(String species) {
        return new Pokemon(PokemonSpecies.getByName(species), 10);
    }

    /**
     * Asserts that the party accepted the Pokemon, so a rejected add fails here instead of leaving
     * the Pokemon outside the party.
     */
    private static Pokemon owned(String species) {
        Pokemon pokemon = wild(species);
        assertTrue(Cobblemon.INSTANCE.getStorage().getParty(steve).add(pokemon));
        return pokemon;
    }

    /**
     * Reads Steve's experience in the category before and after the action; the difference leaves
     * out experience that earlier tests added.
     */
    private static int gained(String category, Runnable action) {
        int before = TestServer.experience(steve, category);
        action.run();
        return TestServer.experience(steve, category) - before;
    }

    /**
     * Posts a battle faint of killed, with by in the battle context as the Pokemon the defeat is
     * credited to.
     */
    private static void faint(Pokemon killed, Pokemon by) {
        CobblemonEvents.BATTLE_FAINTED.post(new BattleFaintedEvent(new BattlePokemon(killed), new BattleContext(new BattlePokemon(by))));
    }

    private static void capture(Pokemon pokemon) {
        PokeBall ball = new PokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", "poke_ball"));
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(pokemon, steve, new EmptyPokeBallEntity(steve.serverLevel(), ball)));
    }

    /**
     * Posts a post-gain event going from level from to level to; the leveled-type source pays for
     * each level gained.
     */
    private static void level(Pokemon pokemon, ExperienceSource source, int from, int to) {
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.post(new ExperienceGainedEvent.Post(pokemon, source, from, to));
    }

    /**
     * A battle-kind source on an empty battle, for sources that count only battle experience.
     */
    private static BattleExperienceSource battle() {
        return new BattleExperienceSource(new PokemonBattle(List.of()));
    }

    @Test
    void starterChosen() {
        // 15 is the default starter_chosen value, the same one ConfigFileTest reads from the
        // written defaults.
        assertEquals(15, gained("starter", () -> CobblemonEvents.STARTER_CHOSEN.post(new StarterChosenEvent(steve, wild("charmander")))));
    }

    @Test
    void pokedexEntrySeen() {
        assertEquals(4, gained("seen", () -> CobblemonEvents.POKEDEX_DATA_CHANGED_POST.post(
                new PokedexDataChangedEvent.Post(steve.getUUID(), PokedexEntryProgress.SEEN))));
    }

    @Test
    void pokedexEntryOwned() {
        // The pokedex_entry_owned reference resolves to its default of 3.
        assertEquals(3, gained("owned", () -> CobblemonEvents.POKEDEX_DATA_CHANGED_POST.post(
                new PokedexDataChangedEvent.Post(steve.getUUID(), PokedexEntryProgress.OWNED))));
    }

    @Test
    void fossilRevived() {
        // The fossil_revived reference resolves to its default of 30.
        assertEquals(30, gained("fossil", () -> CobblemonEvents.FOSSIL_REVIVED.post(new FossilRevivedEvent(wild("geodude"), steve))));
    }

    @Test
    void pokemonEvolved() {
        Pokemon evolved = owned("pikachu");
        assertEquals(8, gained("evolved", () -> CobblemonEvents.EVOLUTION_COMPLETE.post(new EvolutionCompleteEvent(evolved))));
    }

    @Test
    void pokemonHatched() {
        // The pokemon_hatched reference resolves to its default of 2.
        assertEquals(2, gained("hatched", () -> CobblemonEvents.HATCH_EGG_POST.post(new HatchEggEvent.Post(steve, wild("eevee")))));
    }

    @Test
    void pokemonCaptured() {
        assertEquals(5, gained("captured", () -> capture(wild("pidgey"))));
    }

    @Test
    void pokemonFainted() {
        Pokemon fainted = owned("gastly");
        assertEquals(1, gained("fainted", () -> CobblemonEvents.POKEMON_FAINTED.post(new PokemonFaintedEvent(fainted))));
    }

    @Test
    void pokemonDefeatedButNotSelfKoOrOwnPokemon() {
        Pokemon own = owned("pidgey");
        // Only the wild bidoof counts. Ace fainting itself and ace beating Steve's own pidgey give
        // nothing, so the total is one award of 9.
        assertEquals(9, gained("defeated", () -> {
            faint(wild("bidoof"), ace);
            faint(ace, ace);
            faint(own, ace);
        }));
    }

    @Test
    void pokemonHealed() {
        // Dropping ace to 1 HP gives the console heal something to heal; the default
        // pokemon_healed value pays 1.
        ace.setCurrentHealth(1);
        assertEquals(1, gained("healed", () -> host.console("healpokemon Steve")));
    }

    @Test
    void apricornHarvested() {
        assertEquals(3, gained("apricorn", () -> CobblemonEvents.APRICORN_HARVESTED.post(
                new ApricornHarvestEvent(steve, Apricorn.RED, steve.serverLevel(), BlockPos.ZERO))));
    }

    @Test
    void berryHarvested() {
        assertEquals(1, gained("berry", () -> CobblemonEvents.BERRY_HARVEST.post(new BerryHarvestEvent(
                Berries.getByIdentifier(ResourceLocation.fromNamespaceAndPath("cobblemon", "oran_berry")), steve, List.of()))));
    }

    @Test
    void campfirePotCookedPerItemOfTheStack() {
        // 3 per item times a stack of 4 gives 12.
        assertEquals(12, gained("cooked", () -> CampfirePotCookedExperienceSource.trigger(steve, new ItemStack(new Item(), 4))));
    }

    @Test
    void pokemonCapturedType() {
        assertEquals(5, gained("captured_type", () -> capture(wild("charmander"))));
    }

    @Test
    void pokemonBattleLeveledTypePerLevel() {
        // 10 to 12 is two levels at the default 3 each, giving 6; the padded " Water " type still
        // matches squirtle.
        assertEquals(6, gained("leveled_type", () -> level(squirtle, battle(), 10, 12)));
    }

    @Test
    void pokemonDefeatedType() {
        assertEquals(4, gained("defeated_type", () -> faint(wild("bulbasaur"), ace)));
    }

    @Test
    void typedSourcesMatchOnlyTheirPokemonType() {
        // A wrong type, a non-battle source and a non-matching victim each give nothing.
        assertEquals(0, gained("captured_type", () -> capture(wild("squirtle"))));
        assertEquals(0, gained("leveled_type", () -> level(ace, battle(), 10, 12)));
        assertEquals(0, gained("leveled_type", () -> level(squirtle, new SidemodExperienceSource("x"), 10, 12)));
        assertEquals(0, gained("defeated_type", () -> faint(wild("charmander"), ace)));
    }

    @Test
    void badDataIsAProblemAndSkippedUnknownConfigReferenceRefused() {
        // Problems were logged at startup. Indices 0 to 3 each have one, and the first problem
        // names the unknown reference.
        List<String> problems = host.output().stream().filter(line -> line.contains("Problem in category cobblemonskilltree:bad")).toList();
        for (int i = 0; i < 4; i++) {
            int index = i;
            assertTrue(problems.stream().anyMatch(line -> line.contains("experience source " + index + ":")), problems::toString);
        }
        assertTrue(problems.get(0).contains("config.experience.nope"), problems::toString);
        assertFalse(problems.stream().anyMatch(line -> line.contains("experience source 4")), problems::toString);
        // Charmander is fire, so index 3 would also match it had that source been kept, and index
        // 1 would add 2. Gaining just 1 shows that only index 4 counts.
        assertEquals(1, gained("bad", () -> capture(wild("charmander"))));
    }
}
