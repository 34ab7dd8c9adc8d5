// Stand-in for the game's ItemOwner (plain host stub).
package net.minecraft.world.entity;

public interface ItemOwner {
}
