// Stand-in for the game's StructureManager (plain host stub).
package net.minecraft.world.level;

public class StructureManager {
}
