package dev.zallavik.aot.mixin.client;

import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the id mapper that registers range-select item model property types. */
@Mixin(RangeSelectItemModelProperties.class)
public interface RangeSelectItemModelPropertiesAccessor {
    @Accessor("ID_MAPPER")
    static RangeSelectItemModelProperties.IdMapper kiwyAot$idMapper() {
        throw new AssertionError();
    }
}
