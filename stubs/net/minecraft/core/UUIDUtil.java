// Stand-in for the game's UUIDUtil (plain host stub).
package net.minecraft.core;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.UUID;

public final class UUIDUtil {
    public static final Codec<UUID> CODEC = Codec.of(uuid -> new JsonPrimitive(uuid.toString()),
            json -> UUID.fromString(json.getAsString()));

    private UUIDUtil() {
    }
}
