// Stand-in for Fabric Loader's FabricLoader: which mods are loaded.
package net.fabricmc.loader.api;

import java.util.HashSet;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Set<String> loadedMods = new HashSet<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return loadedMods.contains(id);
    }

    // Stand-in only: the host marks each mod it loads.
    public void addMod(String id) {
        loadedMods.add(id);
    }
}
