/*
 * Reports which blade variant a grip holds as a number a range-select item model can switch on: 1
 * new, 2 chipped, 3 cracked, 4 broken, and 0 for no blade or any other item; the record has no
 * fields, so a unit codec serialises it.
 */
package dev.zallavik.aot.client.item;

import com.mojang.serialization.MapCodec;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.harness.HarnessComponents;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public record GripBladeStateProperty() implements RangeSelectItemModelProperty {
    public static final MapCodec<GripBladeStateProperty> CODEC =
            MapCodec.unit(new GripBladeStateProperty());

    @Override
    public float get(ItemStack grip, ClientLevel level, ItemOwner owner, int seed) {
        // A grip without the mounted-blade component falls back to empty contents, so the
        // extracted stack is empty, every check below fails and the result is 0.
        ItemStack blade = grip.getOrDefault(HarnessComponents.MOUNTED_BLADE, ItemContainerContents.EMPTY).copyOne();
        if (blade.is(ModItems.BLADE_NEW))    return 1.0f;
        if (blade.is(ModItems.BLADE_CHIPPED)) return 2.0f;
        if (blade.is(ModItems.BLADE_CRACKED)) return 3.0f;
        if (blade.is(ModItems.BLADE_BROKEN))  return 4.0f;
        return 0.0f;
    }

    @Override
    public MapCodec<GripBladeStateProperty> type() {
        return CODEC;
    }
}
