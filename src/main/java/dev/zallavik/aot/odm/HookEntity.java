/*
 * A server-ticked hook entity flies from the owner's hip to a target, sticks there, and is later
 * pulled back to the hip and removed. launch sets the server-only endpoints. tick then moves the
 * hook in three phases: extending over EXTEND_TICKS, latched on the target, and retracting over
 * RETRACT_TICKS. When the hook sticks to a body, its HookAttachment is re-resolved each tick so
 * the hook follows that body. Synced data mirrors the owner, side, phase flags and attachment so
 * clients can draw the rope through renderAnchor and the culling box. Nothing is written to or
 * read from saves, so a loaded hook has a null target and is discarded on its first server tick.
 */
package dev.zallavik.aot.odm;

import dev.zallavik.aot.ModSounds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class HookEntity extends Entity {

    /**
     * Entity id of the owning player. A lookup that finds no entity makes tick and retract discard
     * the hook.
     */
    private static final EntityDataAccessor<Integer> OWNER =
            SynchedEntityData.defineId(HookEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Byte> SIDE =
            SynchedEntityData.defineId(HookEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> LATCHED =
            SynchedEntityData.defineId(HookEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> RETRACTING =
            SynchedEntityData.defineId(HookEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Together with BONE, LOCAL_X to LOCAL_Z and DRAGON_PART, this mirrors the server-side
     * attachment so clients can rebuild an equal HookAttachment; -1 means none.
     */
    private static final EntityDataAccessor<Integer> ATTACHED =
            SynchedEntityData.defineId(HookEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BONE =
            SynchedEntityData.defineId(HookEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> LOCAL_X =
            SynchedEntityData.defineId(HookEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LOCAL_Y =
            SynchedEntityData.defineId(HookEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LOCAL_Z =
            SynchedEntityData.defineId(HookEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DRAGON_PART =
            SynchedEntityData.defineId(HookEntity.class, EntityDataSerializers.INT);

    /**
     * World-space point where the hook is drawn. A latched hook on a body follows that body's
     * interpolated position; otherwise the hook's own interpolated position is used.
     */
    public Vec3 renderAnchor(float partialTickTime) {
        // The anchor is rebuilt from synced values on every call. A bone below 0 means the point
        // is a plain offset rather than a titan part.
        Entity attached = level().getEntity(entityData.get(ATTACHED));
        Vec3 local = new Vec3(entityData.get(LOCAL_X), entityData.get(LOCAL_Y), entityData.get(LOCAL_Z));
        int bone = entityData.get(BONE);
        HookAttachment attachment = new HookAttachment(
                local,
                bone < 0 ? null : new TitanAnchors.Attachment(bone, local),
                entityData.get(DRAGON_PART));
        if (isLatched() && attachment.holds(attached)) {
            // resolve gives the point for the body's current position. Adding the interpolated
            // position minus the current one shifts it to the partial tick: a body now at x=10 but
            // interpolated at x=9.5 moves the anchor by -0.5.
            return attachment.resolve(attached).add(attached.getPosition(partialTickTime).subtract(attached.position()));
        }
        return getPosition(partialTickTime);
    }

    /**
     * target and origin are the endpoints of the current extend or retract lerp. They are kept on
     * the server only.
     */
    private Vec3 target;
    private Vec3 origin;

    /**
     * Body the hook is stuck to, or {@code null} for a plain world point.
     */
    private Entity attachedEntity;
    private HookAttachment attachment;
    /**
     * Counts ticks within the current extend or retract phase; retract resets it to 0.
     */
    private int phaseTicks;

    public HookEntity(EntityType<? extends HookEntity> type, Level level) {
        super(type, level);
        // Movement is set directly with setPos each tick, so physics and gravity must not
        // interfere.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * target and origin must be set here, because tick discards any hook whose target is null.
     */
    public static HookEntity launch(ServerLevel level, Player owner, int side, Vec3 target) {
        HookEntity hook = new HookEntity(OdmEntities.HOOK, level);
        Vec3 origin = hip(owner, side, 1f);
        hook.setPos(origin.x, origin.y, origin.z);
        hook.entityData.set(OWNER, owner.getId());
        hook.entityData.set(SIDE, (byte) side);
        hook.target = target;
        hook.origin = origin;
        return hook;
    }

    public static HookEntity launch(ServerLevel level, Player owner, int side, HookTargeting.Target target) {
        HookEntity hook = launch(level, owner, side, target.position());
        hook.attachedEntity = target.entity();
        if (hook.attachedEntity != null) {
            hook.attachment = HookAttachment.at(hook.attachedEntity, target.position());
            hook.entityData.set(ATTACHED, hook.attachedEntity.getId());
            TitanAnchors.Attachment anatomy = hook.attachment.titanPart();
            // A titan hit stores bone-local coordinates, and any other body stores the
            // attachment's offset. Both are synced as floats.
            Vec3 local = anatomy == null ? hook.attachment.offset() : anatomy.local();
            hook.entityData.set(BONE, anatomy == null ? -1 : anatomy.bone());
            hook.entityData.set(DRAGON_PART, hook.attachment.dragonPart());
            hook.entityData.set(LOCAL_X, (float) local.x);
            hook.entityData.set(LOCAL_Y, (float) local.y);
            hook.entityData.set(LOCAL_Z, (float) local.z);
        }
        return hook;
    }

    public boolean isRetracting() {
        return entityData.get(RETRACTING);
    }

    public void retract() {
        // Repeat calls do nothing, so a retract already running is never restarted from a new
        // origin.
        if (isRetracting() || isRemoved()) {
            return;
        }
        Entity ownerEntity = level().getEntity(ownerId());
        if (ownerEntity == null) {
            discard();
            return;
        }
        if (ownerEntity instanceof ServerPlayer owner) {
            OdmServer.playToOthers(owner, ModSounds.ODM_RELEASE, 0.5f, 1f);
        }
        // The hip is sampled once here, so the returning hook lerps to where the hip was at
        // release rather than chasing the owner.
        origin = position();
        target = hip(ownerEntity, side(), 1f);
        attachedEntity = null; // a pulled-in hook no longer tracks anything
        phaseTicks = 0;
        entityData.set(LATCHED, false);
        entityData.set(RETRACTING, true);
    }

    /**
     * Rope origin on the owner's hip; side 0 is the left hip, any other side the right one.
     */
    public static Vec3 hip(Entity owner, int side, float partialTick) {
        // With a 1.8-high player, the rope origin sits 0.525 above the feet, then 0.36875 to the
        // side and 0.440625 forward.
        Vec3 center = owner.getPosition(partialTick).add(0, owner.getBbHeight() * 0.2916666666666667, 0.0);

        // Use the body yaw rather than the head yaw so turning the view does not swivel the rope.
        float yaw = owner instanceof LivingEntity living ? Mth.rotLerp(partialTick, living.yBodyRotO, living.yBodyRot) : owner.getYRot();
        Vec3 facing = Vec3.directionFromRotation(0f, yaw);
        Vec3 right = Vec3.directionFromRotation(0f, yaw + 90f);
        return center.add(right.scale(side == 0 ? -0.36875 : 0.36875)).add(facing.scale(0.440625));
    }

    public Entity attachedEntity() {
        return attachedEntity;
    }

    public int ownerId() {
        return entityData.get(OWNER);
    }

    public int side() {
        return entityData.get(SIDE);
    }

    public boolean isLatched() {
        return entityData.get(LATCHED);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Rendered up to 128 blocks away.
        return distance < 256.0 * 64.0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // -1 in the id fields marks no owner, no body, no bone and no dragon part.
        builder.define(ATTACHED, -1);
        builder.define(BONE, -1);
        builder.define(DRAGON_PART, -1);
        builder.define(LOCAL_X, 0f);
        builder.define(LOCAL_Y, 0f);
        builder.define(LOCAL_Z, 0f);
        builder.define(OWNER, -1);
        builder.define(SIDE, (byte) 0);
        builder.define(LATCHED, false);
        builder.define(RETRACTING, false);
    }

    @Override
    public void tick() {
        super.tick();
        // All movement and phase changes happen on the server; clients only read the synced
        // fields.
        if (level().isClientSide()) {
            return;
        }
        Entity ownerEntity = level().getEntity(ownerId());
        if (ownerEntity == null || !ownerEntity.isAlive() || target == null) {
            discard();
            return;
        }
        if (isRetracting()) {
            phaseTicks++;
            // With RETRACT_TICKS 4, tick 2 puts the hook halfway back; on tick 4 t reaches 1 and
            // the hook is discarded at the hip.
            double t = Math.min(1.0, phaseTicks / (double) HookTuning.RETRACT_TICKS);
            Vec3 p = origin.lerp(target, t);
            setPos(p.x, p.y, p.z);
            if (t >= 1.0) {
                discard();
            }
            return;
        }
        // Both latched and still-flying hooks re-resolve the point, so a flying hook homes in on a
        // moving body.
        if (attachedEntity != null) {
            // Retract once the body can no longer hold the hook.
            if (!attachment.holds(attachedEntity)) {
                retract();
                return;
            }
            target = attachment.resolve(attachedEntity);
        }
        if (isLatched()) {
            setPos(target.x, target.y, target.z);
        } else {
            phaseTicks++;
            // With EXTEND_TICKS 3, the hook latches on the third tick. After that the latched
            // branch runs instead, so the anchor sound plays once.
            double t = Math.min(1.0, phaseTicks / (double) HookTuning.EXTEND_TICKS);
            Vec3 p = origin.lerp(target, t);
            setPos(p.x, p.y, p.z);
            if (t >= 1.0) {
                entityData.set(LATCHED, true);
                if (ownerEntity instanceof ServerPlayer owner) {
                    OdmServer.playToOthers(owner, ModSounds.ODM_ANCHOR, 0.65f, 1f);
                }
            }
        }
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        Entity owner = level().getEntity(ownerId());
        AABB culling = getBoundingBox();
        // Stretching the box to the owner keeps the rope drawn while the hook head itself is off
        // screen.
        return owner == null ? culling : culling.minmax(owner.getBoundingBox());
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false means damage never affects the hook.
        return false;
    }

    /**
     * Hook state is not loaded from saves.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    /**
     * Hook state is not written to saves.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
