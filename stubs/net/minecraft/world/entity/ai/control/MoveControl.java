// Stand-in for the game's MoveControl (plain host stub).
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Turns the mob toward a wanted position and sets its forward speed. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    /**
     * One flag here; the game tracks an operation (wait, move, strafe, jump) and also supports
     * strafing.
     */
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speedModifier;
        this.hasWanted = true;
    }

    public boolean hasWanted() {
        return hasWanted;
    }

    public void tick() {
        if (!hasWanted) {
            mob.setZza(0.0f);
            return;
        }
        hasWanted = false;
        double dx = wantedX - mob.getX();
        double dy = wantedY - mob.getY();
        double dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.setZza(0.0f);
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0f));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (dy > mob.maxUpStep() && horizontal < Math.max(1.0f, mob.getBbWidth())) {
            mob.getJumpControl().jump();
        }
    }

    protected float rotlerp(float from, float to, float maxStep) {
        float delta = Mth.wrapDegrees(to - from);
        return from + Math.clamp(delta, -maxStep, maxStep);
    }
}
