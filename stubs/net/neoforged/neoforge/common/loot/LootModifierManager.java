// Stand-in for NeoForge's LootModifierManager: loads the global loot modifiers from data/neoforge/loot_modifiers/global_loot_modifiers.json
// on the classpath, decoding each entry through the codec registered for its "type", and applies them to loot.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class LootModifierManager {
    private final List<IGlobalLootModifier> modifiers = new ArrayList<>();

    // Loads every listed modifier; a problem is reported and that entry skipped.
    public void load(ClassLoader resources, Consumer<String> problems) throws IOException {
        // NeoForge reloads modifiers with the data packs, for example on /reload. Here they change
        // only when load runs again.
        modifiers.clear();
        // Lists from every classpath root are joined, and their "replace" field is ignored.
        // NeoForge clears the earlier entries when a later list sets replace to true.
        for (URL list : Collections.list(resources.getResources("data/neoforge/loot_modifiers/global_loot_modifiers.json"))) {
            for (JsonElement entry : read(list.openStream()).getAsJsonArray("entries")) {
                ResourceLocation id = ResourceLocation.parse(entry.getAsString());
                String path = "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json";
                InputStream stream = resources.getResourceAsStream(path);
                if (stream == null) {
                    problems.accept("Missing loot modifier " + id + " (" + path + ")");
                    continue;
                }
                JsonObject json = read(stream);
                MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.get(ResourceLocation.parse(json.get("type").getAsString()));
                if (codec == null) {
                    problems.accept("Unknown loot modifier type " + json.get("type") + " in " + id);
                    continue;
                }
                DataResult<? extends IGlobalLootModifier> modifier = codec.decode(json);
                modifier.result().ifPresentOrElse(modifiers::add,
                        () -> problems.accept("Could not decode loot modifier " + id + ": " + modifier.errorMessage().orElse("")));
            }
        }
    }

    private static JsonObject read(InputStream stream) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public List<IGlobalLootModifier> getAllLootMods() {
        return Collections.unmodifiableList(modifiers);
    }

    // As NeoForge's CommonHooks.modifyLoot: every modifier in turn, for the given loot table.
    public ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier modifier : modifiers) {
            generatedLoot = modifier.apply(generatedLoot, context);
        }
        return generatedLoot;
    }
}
