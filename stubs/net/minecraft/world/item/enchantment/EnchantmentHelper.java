// Stand-in for the game's EnchantmentHelper (plain host stub).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** No enchantments exist in this stand-in, so no stack carries an enchantment effect. */
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        return false;
    }
}
