/*
 * Covers the apricorn, berry, harvest, mulch, green thumb, rare harvest and quick incubation
 * rewards on a server started with a config file of fixed chances. start writes one category per
 * reward, plus a bad category whose rewards each break one rule except the last. Each test logs in
 * its own player and unlocks skills through console commands. It then posts a Cobblemon harvest or
 * berry event, calls a Fabric service directly, or ticks the server, and checks the drops,
 * inventory and colour-coded stats lines. restoreDefaultConfig deletes the config file so later
 * classes start from defaults.
 */
package com.midedor.cobblemonskilltree;

import static com.midedor.cobblemonskilltree.TestServer.item;
import static com.midedor.cobblemonskilltree.TestServer.mint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.apricorn.Apricorn;
import com.cobblemon.mod.common.api.berry.Berries;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.berry.BerryHarvestEvent;
import com.cobblemon.mod.common.api.events.berry.BerryYieldCalculationEvent;
import com.cobblemon.mod.common.api.events.farming.ApricornHarvestEvent;
import com.midedor.cobblemonskilltree.fabric.service.HarvestYieldFabricService;
import com.midedor.cobblemonskilltree.fabric.service.MulchCraftYieldFabricService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ludichat.cobbreeding.PokemonEgg;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class HarvestRewardsFabricTest {
    /**
     * Reward JSON template: the type name, then the raw data object.
     */
    private static final String REWARD = "{\"type\": \"cobblemonskilltree:%s\", \"data\": %s}";

    @TempDir
    static Path packs;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(TestServer.CONFIG.getParent());
        // Chances of 100 and 1.0 make the tier 1 rewards certain, so no roll can fail; berry tier
        // 2 adds 50 for the partial roll case, and quick incubation leaves eggs at 3 seconds.
        Files.writeString(TestServer.CONFIG, "{\"perks\": {\"green_thumb\": 1.0, \"rare_harvest\": 1.0, \"quick_incubation_remaining_seconds\": 3},"
                + " \"skills\": {\"apricorn_yield_chance_1\": 100, \"berry_yield_chance_1\": 100, \"berry_yield_chance_2\": 50,"
                + " \"red_mint_yield_chance_1\": 100, \"mulch_base_yield_chance_1\": 100}}");
        TestServer.rewardCategory(packs, "apricorn", "apricorn_reward", "{\"tier\": \"1\"}");
        TestServer.rewardCategory(packs, "berry", "berry_reward", "{\"tier\": \"1\"}");
        TestServer.rewardCategory(packs, "berry2", "berry_reward", "{\"tier\": \"2\"}");
        TestServer.rewardCategory(packs, "harvest", "harvest_yield_reward", "{\"harvest\": \"red_mint\", \"tier\": \"1\"}");
        TestServer.rewardCategory(packs, "mulch", "mulch_yield_reward", "{\"mulch\": \"mulch_base\", \"tier\": \"1\"}");
        TestServer.rewardCategory(packs, "green", "green_thumb", "{\"chance\": \"config.perks.green_thumb\"}");
        TestServer.rewardCategory(packs, "rare", "rare_harvest", "{\"chance\": \"config.perks.rare_harvest\"}");
        TestServer.rewardCategory(packs, "incubation", "quick_incubation", "{\"chance\": \"1\"}");
        // Rewards 0 to 7 break one rule each and must be reported; the apricorn reward at index 8
        // is valid and is the only one that stays active.
        TestServer.category(packs, "bad", "{\"d\": {\"rewards\": [" + String.join(", ",
                        REWARD.formatted("apricorn_reward", "{\"tier\": \"0\"}"),
                        REWARD.formatted("berry_reward", "{\"tier\": \"two\"}"),
                        REWARD.formatted("harvest_yield_reward", "{\"harvest\": \" \", \"tier\": \"1\"}"),
                        REWARD.formatted("mulch_yield_reward", "{\"mulch\": \"coarse_mulch\", \"tier\": \"3\"}"),
                        REWARD.formatted("mulch_yield_reward", "{\"mulch\": \"gold_mulch\", \"tier\": \"1\"}"),
                        REWARD.formatted("green_thumb", "{\"chance\": \"1.5\"}"),
                        REWARD.formatted("rare_harvest", "{\"chance\": \"config.perks.unknown\"}"),
                        REWARD.formatted("quick_incubation", "{}"),
                        REWARD.formatted("apricorn_reward", "{\"tier\": \"2\"}")) + "]}}",
                "{\"s1\": {\"definition\": \"d\"}}", "{\"sources\": []}");
        host = TestServer.start(packs, "fabric", "--cobbreeding");
    }

    @AfterAll
    static void restoreDefaultConfig() throws IOException {
        // Deleting the written config keeps its values away from test classes that run later.
        Files.deleteIfExists(TestServer.CONFIG);
    }

    @Test
    void apricornRewardDropsExtraApricornsInTheLevel() {
        ServerPlayer player = player("Apri", "apricorn", "s1");
        // One extra apricorn item entity from a certain tier 1 roll.
        assertEquals(1, harvestApricorn(player));
        assertTrue(stats(player).contains("§7• §fApricorn Yield: §a+100%"));
    }

    @Test
    void berryRewardAddsBerriesToTheDrops() {
        ServerPlayer player = player("Bery", "berry", "s1");
        List<ItemStack> drops = harvestBerry(player);
        // The one harvested berry plus one extra.
        assertEquals(2, drops.size());
        assertTrue(drops.stream().allMatch(stack -> stack.is(item("oran_berry")) && stack.getCount() == 1));
        assertTrue(stats(player).contains("§7• §fBerry Yield: §a+100%"));
    }

    @Test
    void harvestYieldRewardAddsToTheDropsOfAGrownMint() {
        ServerPlayer player = player("Crop", "harvest", "s1");
        // Both drop stacks double for the grown mint(7), while mint(3) leaves the leaf count at 1.
        List<ItemStack> drops = HarvestYieldFabricService.apply(player, mint(7),
                new ArrayList<>(List.of(new ItemStack(item("red_mint_leaf")), new ItemStack(item("red_mint_seeds")))));
        assertEquals(List.of(2, 2), drops.stream().map(ItemStack::getCount).toList());
        List<ItemStack> young = HarvestYieldFabricService.apply(player, mint(3), List.of(new ItemStack(item("red_mint_leaf"))));
        assertEquals(1, young.get(0).getCount());
        assertTrue(stats(player).contains("§7• §fRed Mint Yield: §a+100%"));
    }

    @Test
    void mulchYieldRewardGivesExtraCraftedMulch() {
        ServerPlayer player = player("Mulc", "mulch", "s1");
        // Crafting four base mulch puts one extra in the first slot; coarse mulch, which no reward
        // names, adds nothing to the next slot.
        MulchCraftYieldFabricService.onCrafted(player, new ItemStack(item("mulch_base"), 4));
        assertEquals(item("mulch_base"), player.getInventory().items.get(0).getItem());
        assertEquals(1, player.getInventory().items.get(0).getCount());
        MulchCraftYieldFabricService.onCrafted(player, new ItemStack(item("coarse_mulch")));
        assertTrue(player.getInventory().items.get(1).isEmpty());
        assertTrue(stats(player).contains("§7• §fBase Mulch Yield: §a+100%"));
    }

    @Test
    void greenThumbDoublesTheBerryYieldOfItsPlanter() {
        ServerPlayer player = player("Gren", "green", "s1");
        // A yield of 3 doubles to 6 at a chance of 1.0, and the player is told both numbers.
        BerryYieldCalculationEvent event = new BerryYieldCalculationEvent(player, 3);
        CobblemonEvents.BERRY_YIELD.post(event);
        assertEquals(6, event.getYield());
        assertEquals("[Cobblemon Skill Tree] Bountiful Harvest! 3 -> 6", player.getReceivedMessages().get(0).getString());
        assertTrue(stats(player).contains("§7• §fGreen Thumb: §a100%"));
    }

    @Test
    void rareHarvestGivesAnotherApricornBerryAndMint() {
        ServerPlayer player = player("Rare", "rare", "s1");
        harvestApricorn(player);
        harvestBerry(player);
        // mint(6) adds no item while mint(7) adds one, so the three items come from the apricorn,
        // the berry and the grown mint, each a different variety from the one harvested.
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(player.level(), player, BlockPos.ZERO, mint(6), null);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(player.level(), player, BlockPos.ZERO, mint(7), null);
        List<String> got = player.getInventory().items.stream().filter(stack -> !stack.isEmpty())
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList();
        assertEquals(3, got.size());
        assertTrue(got.get(0).endsWith("_apricorn") && !got.get(0).equals("red_apricorn"), got.get(0));
        assertTrue(got.get(1).endsWith("_berry") && !got.get(1).equals("oran_berry"), got.get(1));
        assertTrue(got.get(2).endsWith("_mint_leaf") && !got.get(2).equals("red_mint_leaf"), got.get(2));
        assertTrue(stats(player).contains("§7• §fRare Harvest: §a100%"));
    }

    @Test
    void quickIncubationCutsTheTimerOfEggsInTheInventory() {
        ServerPlayer player = player("Eggs", "incubation", "s1");
        // 60 ticks are the 3 seconds of quick_incubation_remaining_seconds: the main inventory egg
        // at 6000 drops to 60 within 20 ticks, and the offhand egg, already under 60, keeps its
        // 40.
        player.getInventory().items.set(0, egg(6000));
        player.getInventory().offhand.set(0, egg(40));
        for (int i = 0; i < 20; i++) {
            host.tick();
        }
        assertEquals(60, player.getInventory().items.get(0).get(PokemonEgg.Companion.getTIMER()));
        assertEquals(40, player.getInventory().offhand.get(0).get(PokemonEgg.Companion.getTIMER()));
        assertTrue(stats(player).contains("§7• §fQuick Incubation: §a100% chance, 3s remaining"));
    }

    @Test
    void badDataIsReportedAndSkipped() {
        List<String> problems = host.output().stream().filter(line -> line.startsWith("[puffish_skills] Problem in")).toList();
        for (String expected : new String[]{"reward 0: apricorn_reward tier must be >= 1, got: 0",
                "reward 1: berry_reward tier must be an integer, got: two",
                "reward 2: harvest_yield_reward harvest must not be empty",
                "reward 3: mulch_yield_reward tier for coarse_mulch must be between 1 and 2, got: 3",
                "reward 4: mulch_yield_reward mulch must be one of",
                "reward 5: green_thumb chance must be between 0.0 and 1.0",
                "reward 6: rare_harvest chance must be a number or valid config reference, got: config.perks.unknown",
                "reward 7: Expected `chance`"}) {
            assertTrue(problems.stream().anyMatch(line -> line.contains("category cobblemonskilltree:bad, definition d, " + expected)), expected);
        }
        // Eight problems, one per bad reward; unlocking the skill then shows only the valid tier 2
        // apricorn reward.
        assertEquals(8, problems.size());
        ServerPlayer player = player("Badd", "bad", "s1");
        List<String> lines = stats(player).stream().filter(line -> line.startsWith("§7• ")).toList();
        assertEquals(List.of("§7• §fApricorn Yield: §a+16%"), lines);
    }

    @Test
    void countsAddUpOverSkillsWithWholeAndPartRollsAndDropBackOnReset() {
        String[] categories = {"apricorn", "berry", "harvest", "mulch", "green", "rare", "incubation"};
        ServerPlayer player = host.login("Many", false);
        for (String category : categories) {
            // Two skills in each category double every amount, so the chances reach 200% and an
            // apricorn harvest gives exactly 2.
            unlock(player, category, "s1", "s2");
        }
        assertTrue(stats(player).containsAll(List.of("§7• §fApricorn Yield: §a+200%", "§7• §fBerry Yield: §a+200%",
                "§7• §fRed Mint Yield: §a+200%", "§7• §fBase Mulch Yield: §a+200%", "§7• §fGreen Thumb: §a200%",
                "§7• §fRare Harvest: §a200%", "§7• §fQuick Incubation: §a200% chance, 3s remaining")));
        assertEquals(2, harvestApricorn(player));

        // berry2 adds 50% on top of 200%, so each harvest gives 2 whole extras and a 50% roll for
        // a third; the fixed seed makes 20 harvests hit both outcomes.
        unlock(player, "berry2", "s1");
        player.setRandom(RandomSource.create(6));
        Set<Integer> extras = new TreeSet<>();
        for (int i = 0; i < 20; i++) {
            extras.add(harvestBerry(player).stream().mapToInt(ItemStack::getCount).sum() - 1);
        }
        // Set.of(2, 3) requires both counts to occur and no other.
        assertEquals(Set.of(2, 3), extras);

        for (String category : categories) {
            host.console("puffish_skills skills reset Many cobblemonskilltree:" + category);
        }
        // berry2 is not in the reset loop, so it is locked here to clear the last berry reward.
        host.console("puffish_skills category lock Many cobblemonskilltree:berry2");
        // With no apricorn reward left, the harvest drops nothing extra.
        assertEquals(0, harvestApricorn(player));
        assertTrue(stats(player).contains("§7No active non-zero skill tree stats."));
    }

    /**
     * A new player per test keeps one test's unlocks away from another.
     */
    private static ServerPlayer player(String name, String category, String... skills) {
        ServerPlayer player = host.login(name, false);
        unlock(player, category, skills);
        return player;
    }

    private static void unlock(ServerPlayer player, String category, String... skills) {
        for (String skill : skills) {
            host.console("puffish_skills skills unlock " + player.getScoreboardName() + " cobblemonskilltree:" + category + " " + skill);
        }
    }

    private static List<String> stats(ServerPlayer player) {
        // Keeps the § colour codes, unlike the stats helper of the other class, and starts at the
        // current end of the output; callers only check that lines are contained.
        int from = host.output().size();
        host.console("cobblemonskilltree stats " + player.getScoreboardName());
        return TestServer.outputSince(host, from);
    }

    private static int harvestApricorn(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        BlockPos pos = new BlockPos(3, 64, 3);
        // Drops are counted as the item entities added to the level after the event, each one
        // checked to be a red apricorn.
        level.setBlock(pos, BuiltInRegistries.BLOCK.get(id("red_apricorn")).defaultBlockState(), 3);
        int before = level.getEntities().size();
        CobblemonEvents.APRICORN_HARVESTED.post(new ApricornHarvestEvent(player, Apricorn.RED, level, pos));
        return level.getEntities().subList(before, level.getEntities().size()).stream()
                .mapToInt(entity -> {
                    ItemStack stack = ((ItemEntity) entity).getItem();
                    assertEquals(item("red_apricorn"), stack.getItem());
                    return stack.getCount();
                }).sum();
    }

    private static List<ItemStack> harvestBerry(ServerPlayer player) {
        // One oran berry as the base drop; listeners may add to the list, which is returned.
        BerryHarvestEvent event = new BerryHarvestEvent(Berries.getByIdentifier(id("oran_berry")), player,
                List.of(new ItemStack(item("oran_berry"))));
        CobblemonEvents.BERRY_HARVEST.post(event);
        return event.getDrops();
    }

    private static ItemStack egg(int timer) {
        // An egg item whose timer component is set to the given number of ticks.
        ItemStack egg = new ItemStack(PokemonEgg.register());
        egg.set(PokemonEgg.Companion.getTIMER(), timer);
        return egg;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("cobblemon", path);
    }
}
