/*
 * Checks four NeoForge rewards on one server shared by the whole class: extra drops from the red
 * mint loot table, a bonus item when mulch is crafted, an extra mint leaf when a grown mint is
 * broken, and a shorter timer on eggs in the inventory. The config and the data pack categories
 * are written before the server starts. Each test then logs in its own player and unlocks skill s1
 * of one category, so no player holds another test's skills. The crafting and breaking events are
 * posted straight to the NeoForge bus, and the egg test advances the server with host.tick().
 */
package com.midedor.cobblemonskilltree;

import static com.midedor.cobblemonskilltree.TestServer.item;
import static com.midedor.cobblemonskilltree.TestServer.mint;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import ludichat.cobbreeding.PokemonEgg;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

class HarvestRewardsNeoForgeTest {

    @TempDir
    static Path packs;
    private static Host host;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(TestServer.CONFIG.getParent());
        // Chances of 100 make the tier 1 harvest and mulch yields always apply. rare_harvest 1.0
        // is read by the rare category through "config.perks.rare_harvest". The 3 remaining
        // seconds give the 60-tick timer expected in the egg test.
        Files.writeString(TestServer.CONFIG, "{\"perks\": {\"rare_harvest\": 1.0, \"quick_incubation_remaining_seconds\": 3},"
                + " \"skills\": {\"red_mint_yield_chance_1\": 100, \"mulch_base_yield_chance_1\": 100}}");
        TestServer.rewardCategory(packs, "harvest", "harvest_yield_reward", "{\"harvest\": \"red_mint\", \"tier\": \"1\"}");
        TestServer.rewardCategory(packs, "mulch", "mulch_yield_reward", "{\"mulch\": \"mulch_base\", \"tier\": \"1\"}");
        TestServer.rewardCategory(packs, "rare", "rare_harvest", "{\"chance\": \"config.perks.rare_harvest\"}");
        TestServer.rewardCategory(packs, "incubation", "quick_incubation", "{\"chance\": \"1\"}");
        host = TestServer.start(packs, "neoforge", "--cobbreeding");
    }

    @AfterAll
    static void restoreDefaultConfig() throws IOException {
        // Deleting the file keeps these settings from reaching later test classes, which read the
        // same config path from the working directory.
        Files.deleteIfExists(TestServer.CONFIG);
    }

    @Test
    void harvestYieldLootModifiersAddToARedMintsLoot() {
        ServerPlayer player = player("Crop", "harvest");
        LootContext context = new LootContext.Builder(new LootParams.Builder(player.serverLevel())
                .withParameter(LootContextParams.THIS_ENTITY, player).create()).create(Optional.empty());
        ObjectArrayList<ItemStack> loot = host.lootModifiers().modifyLoot(ResourceLocation.parse("cobblemon:blocks/red_mint"),
                ObjectArrayList.of(new ItemStack(item("red_mint_leaf")), new ItemStack(item("red_mint_seeds"))), context);
        // With a chance of 100, each one-item stack of leaf and seeds gains one, giving counts [2,
        // 2].
        assertEquals(List.of(2, 2), loot.stream().map(ItemStack::getCount).toList());
        // The same leaf under the blue mint table keeps its count of 1, so the modifier is matched
        // on the loot table id and not on the items in the loot.
        ObjectArrayList<ItemStack> other = host.lootModifiers().modifyLoot(ResourceLocation.parse("cobblemon:blocks/blue_mint"),
                ObjectArrayList.of(new ItemStack(item("red_mint_leaf"))), context);
        assertEquals(1, other.get(0).getCount());
    }

    @Test
    void mulchYieldRewardGivesExtraCraftedMulch() {
        ServerPlayer player = player("Mulc", "mulch");
        // Posting the event does not put the crafted stack of four into the inventory, so the
        // single mulch_base in slot 0 is the reward's bonus.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, new ItemStack(item("mulch_base"), 4)));
        assertEquals(item("mulch_base"), player.getInventory().items.get(0).getItem());
        assertEquals(1, player.getInventory().items.get(0).getCount());
    }

    @Test
    void rareHarvestGivesAnotherMintLeafForAGrownMint() {
        ServerPlayer player = player("Rare", "rare");
        // mint(6) is one age below the red mint's top age of 7 and must give nothing. With the
        // chance at 1.0, the mint(7) break must add exactly one leaf, of a colour other than red.
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), BlockPos.ZERO, mint(6), player));
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), BlockPos.ZERO, mint(7), player));
        List<String> got = player.getInventory().items.stream().filter(stack -> !stack.isEmpty())
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath()).toList();
        assertEquals(1, got.size());
        assertTrue(got.get(0).endsWith("_mint_leaf") && !got.get(0).equals("red_mint_leaf"), got.get(0));
    }

    @Test
    void quickIncubationCutsTheTimerOfEggsInTheInventory() {
        ServerPlayer player = player("Eggs", "incubation");
        ItemStack egg = new ItemStack(PokemonEgg.register());
        egg.set(PokemonEgg.Companion.getTIMER(), 6000);
        player.getInventory().items.set(0, egg);
        // Twenty ticks, one second of server time, pass before the check, which expects 3 seconds
        // × 20 ticks = 60.
        for (int i = 0; i < 20; i++) {
            host.tick();
        }
        assertEquals(60, player.getInventory().items.get(0).get(PokemonEgg.Companion.getTIMER()));
    }

    private static ServerPlayer player(String name, String category) {
        ServerPlayer player = host.login(name, false);
        host.console("puffish_skills skills unlock " + name + " cobblemonskilltree:" + category + " s1");
        return player;
    }
}
