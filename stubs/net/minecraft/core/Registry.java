// Stand-in for the game's Registry (plain host stub).
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.util.Set;

public interface Registry<T> extends java.lang.Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Stores the value under the key and returns it; a key may be used once. */
    <V extends T> V add(ResourceKey<T> key, V value);

    Identifier getKey(T value);

    T getValue(Identifier id);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    Holder<T> wrapAsHolder(T value);

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return registry.add(key, value);
    }
}
