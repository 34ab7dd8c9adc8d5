// Stand-in for the game's ThrowableItemProjectile (plain host stub).
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown item: flies by its motion with gravity and drag, and hits the first block or entity on its way. */
public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner,
            Level level, ItemStack item) {
        this(type, level);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        xo = owner.getX();
        yo = owner.getEyeY() - 0.1;
        zo = owner.getZ();
        setOwner(owner);
        setItem(item);
    }

    protected abstract Item getDefaultItem();

    public ItemStack getItem() {
        return item.isEmpty() ? new ItemStack(getDefaultItem()) : item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack.copy();
    }

    /**
     * Defines no entity data in this stub, so the item lives only in a field and is never synced
     * to clients, unlike the game, which keeps it in synched entity data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult entityHit = findHitEntity(from, to);
        if (entityHit != null) hit = entityHit;
        if (hit.getType() != HitResult.Type.MISS && !isRemoved()) {
            hitTargetOrDeflectSelf(hit);
            if (isRemoved()) return;
            motion = getDeltaMovement();
        }
        setPos(from.add(motion));
        double gravity = isNoGravity() ? 0.0 : 0.03;
        setDeltaMovement(motion.scale(isInWater() ? 0.8 : 0.99).add(0.0, -gravity, 0.0));
    }

    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        AABB sweep = getBoundingBox().expandTowards(to.subtract(from)).inflate(1.0);
        EntityHitResult nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity candidate : level().getEntities(this, sweep, this::canHitEntity)) {
            var at = candidate.getBoundingBox().inflate(0.3).clip(from, to);
            if (at.isPresent()) {
                double distance = from.distanceToSqr(at.get());
                if (distance < best) {
                    best = distance;
                    nearest = new EntityHitResult(candidate, at.get());
                }
            }
        }
        return nearest;
    }
}
