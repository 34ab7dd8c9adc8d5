// Stand-in for the game's HumanoidArm (plain host stub).
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
