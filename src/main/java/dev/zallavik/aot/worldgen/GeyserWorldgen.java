package dev.zallavik.aot.worldgen;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.block.GeyserLoads;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;

/**
 * Registers {@link GeyserFeature} and adds its placed feature to the overworld biomes
 * of every {@link GeyserGroup} at the {@code TOP_LAYER_MODIFICATION} step.
 */
public final class GeyserWorldgen {

    public static void init() {
        GeyserLoads.init();
        // Each group's placed feature is looked up by the key gas_geyser_<id>, so a placed feature
        // under that key must exist.
        Registry.register(BuiltInRegistries.FEATURE_TYPE, KiwyAot.id("gas_geyser"), GeyserFeature.CODEC);

        for (GeyserGroup group : GeyserGroup.ALL) {
            // A biome gets the feature only if it is in the overworld and also carries the group's
            // tag.
            BiomeModifications.addFeature(
                    BiomeSelectors.foundInOverworld().and(BiomeSelectors.tag(group.tag())),
                    GenerationStep.Decoration.TOP_LAYER_MODIFICATION,
                    ResourceKey.create(Registries.PLACED_FEATURE, KiwyAot.id("gas_geyser_" + group.id())));
        }

        GeyserRetroactive.init();

        // Places the starting area's geyser once the server has started.
        GeyserSpawn.init();
    }
}
