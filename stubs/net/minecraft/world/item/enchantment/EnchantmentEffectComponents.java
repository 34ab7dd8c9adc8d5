// Stand-in for the game's EnchantmentEffectComponents (plain host stub).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;

public class EnchantmentEffectComponents {
    public static final DataComponentType<Boolean> PREVENT_EQUIPMENT_DROP = DataComponentType.<Boolean>builder().build();
}
