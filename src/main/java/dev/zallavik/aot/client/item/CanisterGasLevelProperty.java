/*
 * Gives range-select item models a number taken from the gas stored on a canister stack; having no
 * fields, it serialises through a unit codec.
 */
package dev.zallavik.aot.client.item;

import com.mojang.serialization.MapCodec;

import dev.zallavik.aot.harness.GasLevel;
import dev.zallavik.aot.harness.HarnessComponents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;

public record CanisterGasLevelProperty() implements RangeSelectItemModelProperty {
    public static final MapCodec<CanisterGasLevelProperty> CODEC =
            MapCodec.unit(new CanisterGasLevelProperty());

    @Override
    public float get(ItemStack stack, ClientLevel level, ItemOwner owner, int seed) {
        // Empty stacks count as zero gas without reading the component; the raw amount goes
        // through GasLevel.normalized before models compare it with their thresholds.
        int gas = stack.isEmpty() ? 0 : HarnessComponents.getGas(stack, 0);
        return GasLevel.normalized(gas);
    }

    @Override
    public MapCodec<CanisterGasLevelProperty> type() {
        return CODEC;
    }
}
