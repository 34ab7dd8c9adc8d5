// Stand-in for the mod loader's BiomeModifications (host API, small working replacement).
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;

public final class BiomeModifications {
    private static final List<FeatureAddition> FEATURES = new ArrayList<>();

    private BiomeModifications() {
    }

    public static void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
            ResourceKey<?> placedFeature) {
        FEATURES.add(new FeatureAddition(selector, step, placedFeature));
    }

    /** The placed features added to the given biome at the given step, in registration order. */
    public static List<ResourceKey<?>> featuresFor(BiomeSelectionContext biome, GenerationStep.Decoration step) {
        List<ResourceKey<?>> result = new ArrayList<>();
        for (FeatureAddition addition : FEATURES) {
            if (addition.step() == step && addition.selector().test(biome)) result.add(addition.placedFeature());
        }
        return result;
    }

    private record FeatureAddition(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
            ResourceKey<?> placedFeature) {
    }
}
