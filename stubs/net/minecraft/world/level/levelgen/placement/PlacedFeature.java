// Stand-in for the game's PlacedFeature (plain host stub): read from data/<ns>/worldgen/placed_feature/<path>.json on the class path.
package net.minecraft.world.level.levelgen.placement;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

/** A configured feature and its placement steps (here only {@code minecraft:heightmap}). */
public record PlacedFeature(Feature feature, List<Heightmap.Types> heightmaps) {
    private static final Map<Identifier, PlacedFeature> LOADED = new HashMap<>();

    public static synchronized PlacedFeature byId(Identifier id) {
        return LOADED.computeIfAbsent(id, PlacedFeature::load);
    }

    private static PlacedFeature load(Identifier id) {
        JsonObject placed = read(id, "placed_feature");
        JsonObject configured = read(Identifier.parse(placed.get("feature").getAsString()), "configured_feature");
        MapCodec<? extends Feature> type = BuiltInRegistries.FEATURE_TYPE.getValue(Identifier.parse(configured.get("type").getAsString()));
        if (type == null) throw new IllegalStateException("Unknown feature type " + configured.get("type") + " in " + id);
        List<Heightmap.Types> heightmaps = new ArrayList<>();
        for (JsonElement step : placed.getAsJsonArray("placement")) {
            JsonObject modifier = step.getAsJsonObject();
            // Any modifier but heightmap throws here; the game also has count, square spread,
            // biome and other modifiers.
            if (!modifier.get("type").getAsString().equals("minecraft:heightmap")) {
                throw new IllegalStateException("Unknown placement " + modifier.get("type") + " in " + id);
            }
            heightmaps.add(Heightmap.Types.valueOf(modifier.get("heightmap").getAsString()));
        }
        return new PlacedFeature(type.decode(configured.getAsJsonObject("config")), heightmaps);
    }

    private static JsonObject read(Identifier id, String kind) {
        String path = "data/" + id.getNamespace() + "/worldgen/" + kind + "/" + id.getPath() + ".json";
        try (InputStream in = PlacedFeature.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing " + path);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    /** Moves the origin to each heightmap step's surface, then places the feature there. */
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // Each step moves the one origin, so the feature is placed once; in the game a chain can
        // yield any number of positions.
        for (Heightmap.Types type : heightmaps) origin = level.getHeightmapPos(type, origin);
        return feature.place(level, generator, random, origin);
    }
}
