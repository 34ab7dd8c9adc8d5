// Stand-in for the game's Enemy (plain host stub).
package net.minecraft.world.entity.monster;

public interface Enemy {
}
