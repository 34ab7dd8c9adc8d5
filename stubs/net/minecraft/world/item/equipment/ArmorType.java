// Stand-in for the game's ArmorType (plain host stub).
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Only leggings; the game also has helmet, chestplate, boots and body.
 */
public enum ArmorType {
    LEGGINGS(15, EquipmentSlot.LEGS);

    private final int unitDurability;
    private final EquipmentSlot slot;

    ArmorType(int unitDurability, EquipmentSlot slot) {
        this.unitDurability = unitDurability;
        this.slot = slot;
    }

    public EquipmentSlot getSlot() {
        return slot;
    }

    public int getDurability(int baseDurability) {
        return unitDurability * baseDurability;
    }
}
