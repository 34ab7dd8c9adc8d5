// Stand-in for the game's PathNavigation (plain host stub).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Straight-line navigation: steers the mob's move control at the goal until it is reached. */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 goal;
    private Entity goalEntity;
    private double speedModifier;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always true here; the game returns false when it finds no path to the point.
     */
    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.goal = new Vec3(x, y, z);
        this.goalEntity = null;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        if (entity == null) return false;
        this.goal = entity.position();
        this.goalEntity = entity;
        this.speedModifier = speedModifier;
        return true;
    }

    public void stop() {
        goal = null;
        goalEntity = null;
    }

    public boolean isDone() {
        return goal == null;
    }

    public void tick() {
        if (goal == null) return;
        if (goalEntity != null) {
            if (goalEntity.isRemoved()) {
                stop();
                return;
            }
            goal = goalEntity.position();
        }
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        double reach = Math.max(0.5, mob.getBbWidth() / 2.0);
        if (dx * dx + dz * dz <= reach * reach) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(goal.x, goal.y, goal.z, speedModifier);
    }
}
