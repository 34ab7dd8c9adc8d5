// Replacement for the codec library's MapCodec (not served by any registry here).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiConsumer;
import java.util.function.Function;

/** Reads and writes a value as fields of a Gson JSON object. */
public abstract class MapCodec<A> {
    public abstract void encode(A value, JsonObject map);

    /**
     * DataFixerUpper's MapCodec decodes from a MapLike of any format into a DataResult, while this
     * stub reads only a Gson JsonObject and throws on failure.
     */
    public abstract A decode(JsonObject map);

    public static <A> MapCodec<A> of(BiConsumer<? super A, JsonObject> encoder, Function<JsonObject, ? extends A> decoder) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, JsonObject map) {
                encoder.accept(value, map);
            }

            @Override
            public A decode(JsonObject map) {
                return decoder.apply(map);
            }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return of((v, map) -> { }, map -> value);
    }

    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of((b, map) -> encode(from.apply(b), map), map -> to.apply(decode(map)));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject map = new JsonObject();
            encode(value, map);
            return map;
        }, (JsonElement json) -> {
            if (!json.isJsonObject()) {
                throw new IllegalArgumentException("Not a map: " + json);
            }
            return decode(json.getAsJsonObject());
        });
    }
}
