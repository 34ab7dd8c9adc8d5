// Stand-in for the game's PanicGoal (plain host stub).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A mob just hurt by another runs away from it for a few seconds. */
public class PanicGoal extends Goal {
    private static final int PANIC_TICKS = 60;
    protected final PathfinderMob mob;
    protected final double speedModifier;
    private int ticks;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.hurtTime > 0 && mob.getLastHurtByMob() != null;
    }

    @Override
    public boolean canContinueToUse() {
        return ticks > 0;
    }

    @Override
    public void start() {
        ticks = PANIC_TICKS;
    }

    /** Heads for a point a few blocks on, straight away from the attacker. */
    @Override
    public void tick() {
        ticks--;
        LivingEntity attacker = mob.getLastHurtByMob();
        Vec3 away = mob.position().subtract(attacker.position()).multiply(1.0, 0.0, 1.0);
        if (away.lengthSqr() < 1.0E-4) return;
        Vec3 to = mob.position().add(away.normalize().scale(4.0));
        mob.getNavigation().moveTo(to.x, mob.getY(), to.z, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
