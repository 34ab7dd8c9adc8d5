/*
 * Fixed table of geyser groups, each with an id, a rarity, a terrain type and a list of biome
 * names. Each group is backed by a biome tag named geyser_ followed by its id. The at method
 * resolves a biome to the first group in ALL whose tag contains it, so list order decides when a
 * biome sits in several tags.
 */
package dev.zallavik.aot.worldgen;

import dev.zallavik.aot.KiwyAot;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public record GeyserGroup(String id, int rarity, String terrain, List<String> biomes) {

    /**
     * Builds a new key on each call. For example, id "caves" gives the tag geyser_caves, which the
     * cave branch of GeyserFeature checks by id.
     */
    public TagKey<Biome> tag() {
        return TagKey.create(Registries.BIOME, KiwyAot.id("geyser_" + id));
    }

    /**
     * The terrain strings are the values that GeyserFeature branches on. "land" has no branch of
     * its own there, so it gets only the common surface checks.
     */
    public static final List<GeyserGroup> ALL = List.of(
            group("oceans", 1, "water", "ocean deep_ocean cold_ocean deep_cold_ocean frozen_ocean deep_frozen_ocean lukewarm_ocean deep_lukewarm_ocean warm_ocean"),
            group("rivers", 1, "water", "river frozen_river"),
            group("swamps", 1, "water", "swamp mangrove_swamp"),
            group("peaks", 1, "peak", "jagged_peaks frozen_peaks stony_peaks"),
            group("hills", 1, "land", "windswept_hills windswept_forest windswept_gravelly_hills snowy_slopes grove meadow cherry_grove"),
            group("plains_forests", 1, "land", "plains sunflower_plains forest flower_forest birch_forest old_growth_birch_forest dark_forest pale_garden dappled_forest"),
            group("taigas", 1, "land", "taiga old_growth_pine_taiga old_growth_spruce_taiga snowy_taiga"),
            group("jungles", 1, "land", "jungle sparse_jungle bamboo_jungle"),
            group("savannas", 1, "dryland", "savanna savanna_plateau windswept_savanna"),
            group("dry", 1, "dryland", "desert badlands wooded_badlands eroded_badlands"),
            group("snowy", 1, "land", "snowy_plains ice_spikes"),
            group("coasts", 1, "coast", "beach snowy_beach stony_shore"),
            group("mushrooms", 1, "land", "mushroom_fields"),
            group("caves", 1, "cave", "lush_caves dripstone_caves deep_dark sulfur_caves"));

    /**
     * Splits on single spaces, so "river frozen_river" becomes [river, frozen_river]. A doubled
     * space would add an empty name.
     */
    private static GeyserGroup group(String id, int rarity, String terrain, String biomes) {
        return new GeyserGroup(id, rarity, terrain, List.of(biomes.split(" ")));
    }

    /** The geyser group whose biome tag contains the biome, or null. */
    public static GeyserGroup at(Holder<Biome> biome) {
        // Returns null when no group's tag holds the biome. Callers must null-check the result, as
        // GeyserFeature does.
        return ALL.stream().filter(g -> biome.is(g.tag())).findFirst().orElse(null);
    }
}
