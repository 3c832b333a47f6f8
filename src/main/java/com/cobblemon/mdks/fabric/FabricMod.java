/*
 * Registers a server command named test that looks up the bidoof species through the Cobblemon
 * species registry and sends its translated name back to the command source, prefixed by a colored
 * label.
 */
package com.cobblemon.mdks.fabric;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

public class FabricMod implements ModInitializer {
    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(Commands.literal("test").executes(context -> {
                // The identifier is a fixed, well-formed namespace:path string, so tryParse yields
                // a location rather than null.
                Species species = PokemonSpecies.getByIdentifier(ResourceLocation.tryParse("cobblemon:bidoof"));
                context.getSource().sendSystemMessage(Component.literal("Got species: ").withStyle(Style.EMPTY.withColor(0x03E3FC)).append(species.getTranslatedName()));
                // The command always returns 0, so Brigadier reports a result value of zero even
                // after the message is sent.
                return 0;
            }));
        });
    }
}
