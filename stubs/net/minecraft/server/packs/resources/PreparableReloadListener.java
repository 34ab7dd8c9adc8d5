// Stand-in for the game's PreparableReloadListener (plain host stub).
package net.minecraft.server.packs.resources;

/** Something that rebuilds its state when the resources are (re)loaded. */
public interface PreparableReloadListener {
    void reload(SharedState state);

    public static class SharedState {
        private final ResourceManager resourceManager;

        public SharedState(ResourceManager resourceManager) {
            this.resourceManager = resourceManager;
        }

        public ResourceManager resourceManager() {
            return resourceManager;
        }
    }
}
