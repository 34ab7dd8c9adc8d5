// Stand-in for the mod loader's ClientModInitializer (host API, small working replacement).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
