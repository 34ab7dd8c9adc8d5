// Stand-in for the game's ArmorType (plain host stub).
package net.minecraft.world.item.equipment;

public enum ArmorType {
    LEGGINGS(15);

    private final int unitDurability;

    ArmorType(int unitDurability) {
        this.unitDurability = unitDurability;
    }

    public int getDurability(int baseDurability) {
        return unitDurability * baseDurability;
    }
}
