// Stand-in for the game's Holder (plain host stub).
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** Holds a value that no registry names, so no tag holds it. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }
    }

    /** A registry's entry: in a tag of that registry when the tag's files list its id. */
    record Reference<T>(Registry<T> registry, T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            Identifier id = registry.getKey(value);
            return id != null && tag.registry().equals(registry.key()) && TagLoader.values(tag).contains(id);
        }

        @Override
        public String toString() {
            return "Reference{" + registry.getKey(value) + "}";
        }
    }
}
