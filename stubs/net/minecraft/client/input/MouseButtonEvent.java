// Stand-in for the game's MouseButtonEvent (plain host stub).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
