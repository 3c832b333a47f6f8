// Stand-in for Cobblemon's entry point: registers its items, blocks, sound and species, remembers the server,
// registers /healpokemon, and holds the players' parties.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.berry.Berries;
import com.cobblemon.mod.common.api.berry.Berry;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.block.RevivalHerbBlock;
import com.cobblemon.mod.common.item.berry.BerryItem;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();

    private static final List<String> APRICORNS = List.of("black", "blue", "green", "pink", "red", "white", "yellow");
    private static final List<String> MINTS = List.of("red", "blue", "cyan", "pink", "green", "white");
    /**
     * Only ten berries are registered in this stub, each with Berries and wrapped in a BerryItem;
     * Cobblemon itself has many more berries.
     */
    private static final List<String> BERRIES = List.of("cheri", "chesto", "pecha", "rawst", "aspear", "leppa", "oran",
            "persim", "lum", "sitrus");
    private static final List<String> CROP_ITEMS = List.of("big_root", "energy_root", "galarica_nuts", "hearty_grains",
            "medicinal_leek", "revival_herb", "pep_up_flower", "mental_herb", "mirror_herb", "power_herb", "white_herb",
            "vivichoke_seeds", "vivichoke");
    private static final List<String> MULCHES = List.of("mulch_base", "coarse_mulch", "loamy_mulch", "rich_mulch",
            "sandy_mulch", "humid_mulch", "peat_mulch", "growth_mulch", "surprise_mulch");
    private static final List<String> POKE_BALLS = List.of("poke_ball", "great_ball", "ultra_ball", "master_ball");

    private final PokemonStoreManager storage = new PokemonStoreManager();
    private boolean initialized;
    private volatile MinecraftServer server;

    private Cobblemon() {
    }

    // Registers everything once; later calls do nothing.
    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        for (String colour : APRICORNS) {
            item(colour + "_apricorn", new Item());
            block(colour + "_apricorn", IntegerProperty.create("age", 0, 3));
        }
        for (String name : BERRIES) {
            Berry berry = Berries.register(new Berry(id(name + "_berry")));
            item(name + "_berry", new BerryItem(berry));
        }
        for (String colour : MINTS) {
            item(colour + "_mint_leaf", new Item());
            item(colour + "_mint_seeds", new Item());
            block(colour + "_mint", IntegerProperty.create("age", 0, 7));
        }
        CROP_ITEMS.forEach(path -> item(path, new Item()));
        block("big_root");
        block("energy_root");
        block("pep_up_flower");
        block("galarica_nut_bush", IntegerProperty.create("age", 0, 3));
        block("hearty_grains", IntegerProperty.create("age", 0, 6), EnumProperty.create("half", DoubleBlockHalf.class));
        block("medicinal_leek", IntegerProperty.create("age", 0, 3));
        block("vivichoke_seeds", IntegerProperty.create("age", 0, 5));
        Registry.register(BuiltInRegistries.BLOCK, id("revival_herb"), new RevivalHerbBlock());
        MULCHES.forEach(path -> item(path, new Item()));
        POKE_BALLS.forEach(path -> item(path, new Item()));

        ResourceLocation healingSound = id("block.healing_machine.active");
        Registry.register(BuiltInRegistries.SOUND_EVENT, healingSound, new SoundEvent(healingSound));

        // This stub hard-codes ten species with just a name, base HP and one or two types, whereas
        // Cobblemon itself loads full species data, stats included, from its data files.
        species("bidoof", "Bidoof", 59, ElementalTypes.NORMAL, null);
        species("charmander", "Charmander", 39, ElementalTypes.FIRE, null);
        species("squirtle", "Squirtle", 44, ElementalTypes.WATER, null);
        species("bulbasaur", "Bulbasaur", 45, ElementalTypes.GRASS, ElementalTypes.POISON);
        species("pikachu", "Pikachu", 35, ElementalTypes.ELECTRIC, null);
        species("dratini", "Dratini", 41, ElementalTypes.DRAGON, null);
        species("gastly", "Gastly", 30, ElementalTypes.GHOST, ElementalTypes.POISON);
        species("pidgey", "Pidgey", 40, ElementalTypes.NORMAL, ElementalTypes.FLYING);
        species("geodude", "Geodude", 40, ElementalTypes.ROCK, ElementalTypes.GROUND);
        species("eevee", "Eevee", 55, ElementalTypes.NORMAL, null);
    }

    public void onServerStarted(MinecraftServer server) {
        this.server = server;
    }

    // Stand-in only: the server given to onServerStarted (null before), where players are looked up.
    public MinecraftServer getServer() {
        return server;
    }

    public PokemonStoreManager getStorage() {
        return storage;
    }

    // /healpokemon <player>: heals every Pokémon in that player's party to full HP (each healed one posts POKEMON_HEALED).
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("healpokemon")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("player", EntityArgument.player()).executes(context -> {
                    ServerPlayer player = EntityArgument.getPlayer(context, "player");
                    int healed = storage.getParty(player).heal();
                    context.getSource().sendSuccess(() -> Component.literal("Healed " + player.getScoreboardName()
                            + "'s party (" + healed + " Pokémon restored)"), true);
                    return Command.SINGLE_SUCCESS;
                })));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("cobblemon", path);
    }

    private static void item(String path, Item item) {
        Registry.register(BuiltInRegistries.ITEM, id(path), item);
    }

    private static void block(String path, Property<?>... properties) {
        Registry.register(BuiltInRegistries.BLOCK, id(path), new Block(properties));
    }

    private static void species(String path, String name, int baseHp, ElementalType primary, ElementalType secondary) {
        PokemonSpecies.register(new Species(id(path), name, baseHp, primary, secondary));
    }
}
