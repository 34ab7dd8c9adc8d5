// Stand-in for the mod loader's BiomeSelectionContext (host API, small working replacement).
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** A biome as the selectors see it: its holder (whose tags it is in) and whether the overworld generates it. */
public record BiomeSelectionContext(Holder<Biome> biome, boolean inOverworld) {
    public boolean hasTag(TagKey<Biome> tag) {
        return biome.is(tag);
    }
}
