// Stand-in for the mod loader's BiomeSelectionContext (host API, small working replacement).
package net.fabricmc.fabric.api.biome.v1;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** A biome as the selectors see it: its key, its tags and whether the overworld generates it. */
public record BiomeSelectionContext(ResourceKey<Biome> biomeKey, Set<TagKey<Biome>> tags, boolean inOverworld) {
    public boolean hasTag(TagKey<Biome> tag) {
        return tags.contains(tag);
    }
}
