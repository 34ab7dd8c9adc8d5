// Stand-in for the game's MobEffects (plain host stub).
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect SLOWNESS = new MobEffect("slowness");
    public static final MobEffect WEAKNESS = new MobEffect("weakness");
    public static final MobEffect INSTANT_HEALTH = new MobEffect("instant_health");
    public static final MobEffect REGENERATION = new MobEffect("regeneration");
}
