// Stand-in for Fabric Loader's ModInitializer: a "main" entrypoint, started once by the loader.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
