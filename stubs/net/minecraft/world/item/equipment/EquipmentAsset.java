// Stand-in for the game's EquipmentAsset (plain host stub).
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
