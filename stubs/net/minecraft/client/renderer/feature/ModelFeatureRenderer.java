// Stand-in for the game's ModelFeatureRenderer (plain host stub).
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
    public static class CrumblingOverlay {
        private final int progress;

        public CrumblingOverlay(int progress) {
            this.progress = progress;
        }

        public int progress() {
            return progress;
        }
    }
}
