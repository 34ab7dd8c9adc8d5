// Stand-in for the game's DimensionDataStorage (plain host stub).
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** Keeps each level's saved data; load and save go through each type's codec, keyed by its id. */
public class DimensionDataStorage {
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();
    private final JsonObject stored;

    public DimensionDataStorage() {
        this(new JsonObject());
    }

    public DimensionDataStorage(JsonObject stored) {
        this.stored = stored;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> load(type));
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        JsonElement json = stored.get(type.id().toString());
        if (json != null && type.codec() != null) {
            try {
                return type.codec().decode(json);
            } catch (IllegalArgumentException e) {
                // Unreadable data starts over empty.
            }
        }
        return type.constructor().get();
    }

    /** Encodes the dirty data into the stored JSON and returns it. */
    public JsonObject save() {
        cache.forEach((type, data) -> {
            if (data.isDirty()) {
                stored.add(type.id().toString(), encode(type, data));
                data.setDirty(false);
            }
        });
        return stored;
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> JsonElement encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encode((T) data);
    }
}
