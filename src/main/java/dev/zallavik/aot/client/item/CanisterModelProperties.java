/*
 * Adds the two custom numeric item model property types to the game's range-select registry
 * through an accessor, so item model definitions can name them by these mod-namespaced ids.
 */
package dev.zallavik.aot.client.item;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.mixin.client.RangeSelectItemModelPropertiesAccessor;

/** Registers the custom range-select item model properties. */
public final class CanisterModelProperties {
    private CanisterModelProperties() {}

    public static void register() {
        RangeSelectItemModelPropertiesAccessor.kiwyAot$idMapper()
                .put(KiwyAot.id("mounted_blade_state"), GripBladeStateProperty.CODEC);
        RangeSelectItemModelPropertiesAccessor.kiwyAot$idMapper()
                .put(KiwyAot.id("gas_level"), CanisterGasLevelProperty.CODEC);
    }
}
