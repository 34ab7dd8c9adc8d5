// Stand-in for the mod loader's ModInitializer (host API, small working replacement).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
