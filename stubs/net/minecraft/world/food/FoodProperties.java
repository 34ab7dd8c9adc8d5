// Stand-in for the game's FoodProperties (plain host stub).
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
}
