// Stand-in for the game's Permission (plain host stub).
package net.minecraft.server.permissions;

/** A permission granted from an operator level on. */
public record Permission(String name, int level) {
}
