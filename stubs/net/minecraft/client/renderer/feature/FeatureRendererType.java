// Stand-in for the game's FeatureRendererType (plain host stub).
package net.minecraft.client.renderer.feature;

public class FeatureRendererType<T> {
    private final String name;

    private FeatureRendererType(String name) {
        this.name = name;
    }

    public static <T> FeatureRendererType<T> create(String name) {
        return new FeatureRendererType<>(name);
    }

    @Override
    public String toString() {
        return name;
    }
}
