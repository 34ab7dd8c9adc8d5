// Stand-in for the game's Attributes (plain host stub).
package net.minecraft.world.entity.ai.attributes;

/**
 * Plain Attribute objects here; the game exposes registered holders.
 */
public class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("max_health", 20.0, 1.0, 1024.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute FOLLOW_RANGE = new Attribute("follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute STEP_HEIGHT = new Attribute("step_height", 0.6, 0.0, 10.0);
    public static final Attribute SCALE = new Attribute("scale", 1.0, 0.0625, 16.0);
}
