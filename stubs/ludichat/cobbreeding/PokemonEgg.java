// Stand-in for Cobbreeding's PokemonEgg: the egg item (register() adds it as cobbreeding:pokemon_egg); its TIMER data
// component holds the ticks left until it hatches.
package ludichat.cobbreeding;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class PokemonEgg extends Item {
    public static final Companion Companion = new Companion();
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("cobbreeding", "pokemon_egg");

    private static final DataComponentType<Integer> TIMER = new DataComponentType<>("cobbreeding:timer");
    private static PokemonEgg registered;

    public PokemonEgg() {
        super(1);
    }

    // Registers the egg item once (as Cobbreeding does at start) and returns it; later calls return the same item.
    public static synchronized PokemonEgg register() {
        if (registered == null) {
            registered = Registry.register(BuiltInRegistries.ITEM, ID, new PokemonEgg());
        }
        return registered;
    }

    public static final class Companion {
        private Companion() {
        }

        public DataComponentType<Integer> getTIMER() {
            return TIMER;
        }
    }
}
