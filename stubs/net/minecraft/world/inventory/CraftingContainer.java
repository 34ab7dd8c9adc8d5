// Stand-in for the game's CraftingContainer (plain host stub).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
}
