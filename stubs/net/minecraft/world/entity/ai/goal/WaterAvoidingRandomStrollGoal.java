// Stand-in for the game's WaterAvoidingRandomStrollGoal (plain host stub).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    private Vec3 wanted;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    /** One time in 120, picks a dry spot up to 10 blocks away at the mob's height. */
    @Override
    public boolean canUse() {
        // Unlike the game, no land position search or pathfinding is done, and a spot is taken
        // without checking that it can be reached.
        if (mob.isVehicle() || mob.getRandom().nextInt(120) != 0) return false;
        double angle = Math.PI * 2.0 * mob.getRandom().nextDouble();
        double distance = 3.0 + mob.getRandom().nextDouble() * 7.0;
        Vec3 spot = mob.position().add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
        if (mob.level().containsAnyLiquid(AABB.ofSize(spot, 1.0, 1.0, 1.0))) return false;
        wanted = spot;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wanted.x, wanted.y, wanted.z, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
