// Stand-in for the game's RangeSelectItemModelProperties (plain host stub).
package net.minecraft.client.renderer.item.properties.numeric;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class RangeSelectItemModelProperties {
    private static final IdMapper ID_MAPPER = new IdMapper();

    /** Property type ids, as item model JSON names them, and the codecs that read them. */
    public static final class IdMapper {
        private final Map<Identifier, MapCodec<? extends RangeSelectItemModelProperty>> byId = new HashMap<>();

        public IdMapper put(Identifier id, MapCodec<? extends RangeSelectItemModelProperty> codec) {
            byId.put(id, codec);
            return this;
        }

        public MapCodec<? extends RangeSelectItemModelProperty> get(Identifier id) {
            return byId.get(id);
        }
    }
}
