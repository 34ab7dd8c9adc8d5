// Stand-in for the game's Projectile (plain host stub).
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /** Sends the projectile along (x, y, z) at the given speed, spread by the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize();
        double spread = 0.0172275 * inaccuracy;
        // Each axis gets a uniform offset up to half of spread here; the game draws it from a
        // triangular spread reaching the full 0.0172275 times inaccuracy.
        direction = direction.add((random.nextDouble() - 0.5) * spread, (random.nextDouble() - 0.5) * spread,
                (random.nextDouble() - 0.5) * spread).scale(velocity);
        setDeltaMovement(direction);
        double horizontal = direction.horizontalDistance();
        setYRot((float) Math.toDegrees(Math.atan2(direction.x, direction.z)));
        setXRot((float) Math.toDegrees(Math.atan2(direction.y, horizontal)));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        Vec3 direction = Vec3.directionFromRotation(xRot + zRot, yRot);
        shoot(direction.x, direction.y, direction.z, velocity, inaccuracy);
        Vec3 motion = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(motion.x, shooter.onGround() ? 0.0 : motion.y, motion.z));
    }

    /** An entity hit first asks the entity for a deflection; without one the hit lands. */
    protected ProjectileDeflection hitTargetOrDeflectSelf(HitResult hit) {
        if (hit instanceof EntityHitResult entityHit) {
            ProjectileDeflection deflection = entityHit.getEntity().deflection(this);
            if (deflection != ProjectileDeflection.NONE) {
                deflection.deflect(this, entityHit.getEntity(), random, 1.0f);
                return deflection;
            }
        }
        onHit(hit);
        return ProjectileDeflection.NONE;
    }

    protected void onHit(HitResult hit) {
        if (hit.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) hit);
        else if (hit.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) hit);
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    protected void onHitBlock(BlockHitResult hit) {
    }

    protected boolean canHitEntity(Entity target) {
        // Never the owner here; the game lets a shot hit its owner once it has left the owner's
        // box.
        return target != owner && !target.isSpectator() && target.isAlive() && !target.noPhysics;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /**
     * Reads and writes nothing here; the game saves the owner and launch state.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
