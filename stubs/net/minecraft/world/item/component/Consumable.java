// Stand-in for the game's Consumable (plain host stub).
package net.minecraft.world.item.component;

public record Consumable() {
}
