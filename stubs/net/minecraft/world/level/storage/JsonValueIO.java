// Stand-in for the game's tag-backed value input/output (plain host stub): values kept in a Gson JsonObject.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public class JsonValueIO implements ValueInput, ValueOutput {
    private final JsonObject json;

    public JsonValueIO() {
        this(new JsonObject());
    }

    public JsonValueIO(JsonObject json) {
        this.json = json;
    }

    public JsonObject json() { return json; }

    private JsonElement primitive(String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() ? element : null;
    }

    @Override
    public int getIntOr(String key, int fallback) {
        JsonElement e = primitive(key);
        return e != null && e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : fallback;
    }

    @Override
    public long getLongOr(String key, long fallback) {
        JsonElement e = primitive(key);
        return e != null && e.getAsJsonPrimitive().isNumber() ? e.getAsLong() : fallback;
    }

    @Override
    public boolean getBooleanOr(String key, boolean fallback) {
        JsonElement e = primitive(key);
        return e != null && e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : fallback;
    }

    @Override
    public String getStringOr(String key, String fallback) {
        JsonElement e = primitive(key);
        return e != null && e.getAsJsonPrimitive().isString() ? e.getAsString() : fallback;
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement element = json.get(key);
        if (element == null) return Optional.empty();
        try {
            return Optional.ofNullable(codec.decode(element));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    @Override
    public <T> Optional<List<T>> list(String key, Codec<T> codec) {
        JsonElement element = json.get(key);
        if (element == null || !element.isJsonArray()) return Optional.empty();
        List<T> values = new ArrayList<>();
        for (JsonElement item : element.getAsJsonArray()) {
            try {
                values.add(codec.decode(item));
            } catch (IllegalArgumentException e) {
                // An entry that does not decode is skipped.
            }
        }
        return Optional.of(values);
    }

    @Override public void putInt(String key, int value) { json.addProperty(key, value); }
    @Override public void putLong(String key, long value) { json.addProperty(key, value); }
    @Override public void putBoolean(String key, boolean value) { json.addProperty(key, value); }
    @Override public void putString(String key, String value) { json.addProperty(key, value); }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        json.add(key, codec.encode(value));
    }

    @Override
    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) store(key, codec, value);
    }
}
