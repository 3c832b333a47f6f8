package com.cobblemon.mdks.fabric;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;

public class FabricMod implements ModInitializer {
    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.method_9247("test").executes(context -> {
                Species species = PokemonSpecies.getByIdentifier(class_2960.method_12829("cobblemon:bidoof"));
                context.getSource().method_45068(class_2561.method_43470("Got species: ").method_27696(class_2583.field_24360.method_36139(0x03E3FC)).method_10852(species.getTranslatedName()));
                return 0;
            }));
        });
    }
}
