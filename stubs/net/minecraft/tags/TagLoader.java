// Stand-in for the game's TagLoader (plain host stub): tag files read once from data/<ns>/tags/<registry>/<path>.json on the class path.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.Identifier;

public final class TagLoader {
    private static final Map<TagKey<?>, Set<Identifier>> LOADED = new HashMap<>();

    private TagLoader() {
    }

    /** The ids the tag's files list, with #ns:tag references resolved; empty when no file names the tag. */
    public static synchronized <T> Set<Identifier> values(TagKey<T> tag) {
        Set<Identifier> found = LOADED.get(tag);
        if (found != null) return found;
        found = new HashSet<>();
        // Stored before reading, so a reference back to a tag being read adds nothing.
        LOADED.put(tag, found);
        String path = "data/" + tag.location().getNamespace() + "/tags/" + tag.registry().location().getPath()
                + "/" + tag.location().getPath() + ".json";
        try {
            for (Enumeration<URL> files = TagLoader.class.getClassLoader().getResources(path); files.hasMoreElements(); ) {
                try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    for (JsonElement entry : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("values")) {
                        String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                        if (id.startsWith("#")) found.addAll(values(TagKey.create(tag.registry(), Identifier.parse(id.substring(1)))));
                        else found.add(Identifier.parse(id));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the tag file " + path, e);
        }
        return found;
    }
}
