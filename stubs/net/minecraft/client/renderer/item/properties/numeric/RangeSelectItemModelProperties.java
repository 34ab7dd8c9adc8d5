// Stand-in for the game's RangeSelectItemModelProperties (plain host stub).
package net.minecraft.client.renderer.item.properties.numeric;

import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

@SuppressWarnings("unchecked")
public class RangeSelectItemModelProperties {
    private static final IdMapper ID_MAPPER = new IdMapper();
    /** A range select's property: its type id in {@code property}, its own fields beside it. */
    public static final MapCodec<RangeSelectItemModelProperty> MAP_CODEC = MapCodec.of(
            (property, map) -> {
                map.addProperty("property", ID_MAPPER.getKey(property.type()).toString());
                ((MapCodec<RangeSelectItemModelProperty>) property.type()).encode(property, map);
            },
            map -> {
                Identifier id = Identifier.parse(map.get("property").getAsString());
                MapCodec<? extends RangeSelectItemModelProperty> codec = ID_MAPPER.get(id);
                if (codec == null) throw new IllegalArgumentException("Unknown range select property " + id);
                return codec.decode(map);
            });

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

        public Identifier getKey(MapCodec<? extends RangeSelectItemModelProperty> codec) {
            return byId.entrySet().stream().filter(e -> e.getValue() == codec).map(Map.Entry::getKey)
                    .findFirst().orElseThrow();
        }
    }
}
