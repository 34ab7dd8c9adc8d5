// Stand-in for the game's Holder (plain host stub).
package net.minecraft.core;

import net.minecraft.tags.TagKey;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** Holds the value and the tags bound to it. */
    final class Direct<T> implements Holder<T> {
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Direct(T value) {
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        public void bindTags(Collection<TagKey<T>> bound) {
            tags.clear();
            tags.addAll(bound);
        }

        @Override
        public String toString() {
            return "Direct{" + value + "}";
        }
    }
}
