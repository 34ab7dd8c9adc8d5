// Stand-in for the game's ClickType (plain host stub).
package net.minecraft.world.inventory;

/** How a slot was clicked: a plain click picks up or puts down, a shift-click moves the stack across. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
