// Stand-in for the game's ValueInput (plain host stub).
package net.minecraft.world.level.storage;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;

public interface ValueInput {
    int getIntOr(String key, int fallback);

    long getLongOr(String key, long fallback);

    boolean getBooleanOr(String key, boolean fallback);

    String getStringOr(String key, String fallback);

    <T> Optional<T> read(String key, Codec<T> codec);

    <T> Optional<List<T>> list(String key, Codec<T> codec);
}
