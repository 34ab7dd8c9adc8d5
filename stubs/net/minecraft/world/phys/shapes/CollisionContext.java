// Stand-in for the game's CollisionContext (plain host stub).
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
