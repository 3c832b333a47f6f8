// Stand-in for NeoForge FML's ModList: which mods are loaded.
package net.neoforged.fml;

import java.util.HashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loadedMods = new HashSet<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedMods.contains(modId);
    }

    // Stand-in only: the host marks each mod it loads.
    public void addMod(String modId) {
        loadedMods.add(modId);
    }
}
