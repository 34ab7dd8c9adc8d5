// Stand-in for the game's SwellGoal (plain host stub).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;

/** A creeper near its target stands still and swells; out of sight or range it shrinks back. */
public class SwellGoal extends Goal {
    private final Creeper creeper;

    public SwellGoal(Creeper creeper) {
        this.creeper = creeper;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        LivingEntity target = creeper.getTarget();
        return creeper.getSwellDir() > 0 || target != null && creeper.distanceToSqr(target) < 9.0;
    }

    @Override
    public void start() {
        creeper.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = creeper.getTarget();
        boolean near = target != null && creeper.distanceToSqr(target) <= 49.0 && creeper.getSensing().hasLineOfSight(target);
        creeper.setSwellDir(near ? 1 : -1);
    }
}
