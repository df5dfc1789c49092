// Stand-in of the Fabric loader's ModInitializer (Fabric cannot be had here): a main entrypoint.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
