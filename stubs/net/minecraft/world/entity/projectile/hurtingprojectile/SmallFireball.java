// Stand-in for the game's SmallFireball (plain host stub).
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A blaze's shot: flies straight, speeding up, and burns the first entity it meets for 5 (or is deflected by it). */
public class SmallFireball extends Projectile {
    private Vec3 acceleration = Vec3.ZERO;

    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public SmallFireball(Level level, LivingEntity owner, Vec3 direction) {
        this(EntityTypes.SMALL_FIREBALL, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getY(0.5) + 0.5, owner.getZ());
        acceleration = direction.normalize().scale(0.1);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > 100) { discard(); return; }
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        for (Entity candidate : level().getEntities(this, getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0), this::canHitEntity)) {
            var at = candidate.getBoundingBox().inflate(0.3).clip(from, to);
            if (at.isPresent()) { hit = new EntityHitResult(candidate, at.get()); to = at.get(); }
        }
        if (hit.getType() != HitResult.Type.MISS && !level().isClientSide()) {
            // A deflected shot turns and flies on, pushed its new way.
            if (hitTargetOrDeflectSelf(hit) != net.minecraft.world.entity.projectile.ProjectileDeflection.NONE) {
                acceleration = getDeltaMovement().normalize().scale(0.1);
                setOwner(((EntityHitResult) hit).getEntity());
                return;
            }
            // A block hit only ends the shot here; the game's small fireball can also light fire
            // beside the block.
            discard();
            return;
        }
        setPos(from.add(getDeltaMovement()));
        setDeltaMovement(getDeltaMovement().add(acceleration).scale(0.95));
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // Only the 5 damage here; the game's shot also sets the entity on fire for five seconds.
        if (level() instanceof ServerLevel level) hit.getEntity().hurtServer(level, damageSources().fireball(this, getOwner()), 5.0f);
    }
}
