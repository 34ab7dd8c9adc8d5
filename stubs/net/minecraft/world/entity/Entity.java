// Stand-in for the game's Entity (plain host stub).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();

    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private float width;
    private float height;
    private float eyeHeight;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean noPhysics;
    private boolean noGravity;
    public double fallDistance;
    public int tickCount;
    public boolean needsSync;
    private boolean shiftKeyDown;
    private boolean invisible;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.width = type == null ? 0.6f : type.getWidth();
        this.height = type == null ? 1.8f : type.getHeight();
        this.eyeHeight = type == null ? height * 0.85f : type.getEyeHeight();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public EntityType<?> getType() {
        return type;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * One static set serves every entity; the game takes it from the entity's level.
     */
    public DamageSources damageSources() {
        return DAMAGE_SOURCES;
    }

    public SoundSource getSoundSource() {
        // The game's base entity returns the neutral source; hostile is used here.
        return SoundSource.HOSTILE;
    }

    public Component getDisplayName() {
        // Custom names and team styling are ignored, unlike the game's display name.
        if (type == null || type.key() == null) return Component.literal("entity");
        return Component.translatable("entity." + type.key().location().getNamespace() + "."
                + type.key().location().getPath());
    }

    // --- position and rotation ---

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public double getY(double fraction) {
        return position.y + getBbHeight() * fraction;
    }

    public double getEyeY() {
        return position.y + eyeHeight;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        Vec3 at = getPosition(partialTick);
        return new Vec3(at.x, at.y + eyeHeight, at.z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick,
                zo + (getZ() - zo) * partialTick);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public int getBlockX() {
        return blockPosition().getX();
    }

    public int getBlockZ() {
        return blockPosition().getZ();
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
        bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        setYRot(yRot);
        setXRot(xRot);
        yRotO = yRot;
        xRotO = xRot;
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Math.clamp(xRot, -90.0f, 90.0f);
    }

    /** Turns by mouse movement: 0.15 degrees per unit, pitch kept within straight up and down. */
    public void turn(double yRotDelta, double xRotDelta) {
        setYRot(yRot + (float) yRotDelta * 0.15f);
        setXRot(xRot + (float) xRotDelta * 0.15f);
        yRotO += (float) yRotDelta * 0.15f;
        xRotO = Math.clamp(xRotO + (float) xRotDelta * 0.15f, -90.0f, 90.0f);
    }

    /**
     * Returns the body yaw; the game's base entity returns 0 and only living entities keep a head
     * yaw.
     */
    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0f);
    }

    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored; the game interpolates pitch and yaw between the last and current
        // tick.
        return Vec3.directionFromRotation(xRot, yRot);
    }

    // --- motion ---

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public void addDeltaMovement(Vec3 motion) {
        setDeltaMovement(deltaMovement.add(motion));
    }

    public Vec3 getKnownMovement() {
        return deltaMovement;
    }

    public void push(double x, double y, double z) {
        addDeltaMovement(new Vec3(x, y, z));
    }

    /**
     * Uses unit offsets times min(1, 1/d)·0.05/√d, where the game divides by √d and caps by 1/√d;
     * for a 0.5 gap on x this gives 0.071 against the game's 0.035.
     */
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double distance = Math.max(Math.abs(dx), Math.abs(dz));
        if (distance < 0.01) return;
        double strength = Math.min(1.0, 1.0 / distance) * 0.05 / Math.sqrt(distance);
        dx = dx / distance * strength;
        dz = dz / distance * strength;
        if (!isVehicle()) push(-dx, 0.0, -dz);
        if (!other.isVehicle()) other.push(dx, 0.0, dz);
    }

    public void moveRelative(float speed, Vec3 input) {
        double length = input.lengthSqr();
        if (length < 1.0E-7) return;
        Vec3 scaled = (length > 1.0 ? input.normalize() : input).scale(speed);
        double sin = Math.sin(Math.toRadians(yRot));
        double cos = Math.cos(Math.toRadians(yRot));
        addDeltaMovement(new Vec3(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** Whether the crosshair can land on this entity. */
    public boolean isPickable() {
        return false;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void resetFallDistance() {
        fallDistance = 0.0;
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public float maxUpStep() {
        return 0.0f;
    }

    /** Moves by delta, stopping at non-air blocks; keeps onGround, collisions and fall distance. */
    protected void applyMovement(Vec3 delta) {
        if (noPhysics || level == null) {
            setPos(position.add(delta));
            return;
        }
        double dy = clipAxis(bb, 1, delta.y);
        AABB box = shift(bb, 0, dy, 0);
        double dx = clipAxis(box, 0, delta.x);
        box = shift(box, dx, 0, 0);
        double dz = clipAxis(box, 2, delta.z);
        boolean blockedSideways = dx != delta.x || dz != delta.z;
        boolean landing = delta.y < 0 && dy != delta.y;
        if (blockedSideways && (onGround || landing) && maxUpStep() > 0) {
            AABB raised = shift(bb, 0, maxUpStep(), 0);
            if (!collides(raised)) {
                double sx = clipAxis(raised, 0, delta.x);
                double sz = clipAxis(shift(raised, sx, 0, 0), 2, delta.z);
                if (sx * sx + sz * sz > dx * dx + dz * dz) {
                    AABB moved = shift(raised, sx, 0, sz);
                    double down = clipAxis(moved, 1, -maxUpStep());
                    dx = sx;
                    dz = sz;
                    dy = maxUpStep() + down;
                    blockedSideways = dx != delta.x || dz != delta.z;
                }
            }
        }
        horizontalCollision = blockedSideways;
        verticalCollision = dy != delta.y;
        setPos(getX() + dx, getY() + dy, getZ() + dz);
        onGround = landing;
        if (landing) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0f, damageSources().fall());
            fallDistance = 0.0;
        } else if (dy < 0) {
            fallDistance -= dy;
        }
        Vec3 motion = deltaMovement;
        deltaMovement = new Vec3(dx != delta.x ? 0.0 : motion.x, dy != delta.y ? 0.0 : motion.y,
                dz != delta.z ? 0.0 : motion.z);
    }

    private double clipAxis(AABB box, int axis, double amount) {
        if (amount == 0.0) return 0.0;
        double step = Math.signum(amount) * Math.min(Math.abs(amount), 0.5);
        double moved = 0.0;
        while (Math.abs(moved) < Math.abs(amount)) {
            double next = Math.abs(moved + step) > Math.abs(amount) ? amount : moved + step;
            if (collides(shift(box, axis == 0 ? next : 0, axis == 1 ? next : 0, axis == 2 ? next : 0))) {
                double lo = moved, hi = next;
                for (int i = 0; i < 10; i++) {
                    double mid = (lo + hi) / 2;
                    if (collides(shift(box, axis == 0 ? mid : 0, axis == 1 ? mid : 0, axis == 2 ? mid : 0))) hi = mid;
                    else lo = mid;
                }
                return lo;
            }
            moved = next;
        }
        return amount;
    }

    /**
     * Any block whose state blocks motion counts as a full cube; the game tests exact collision
     * shapes, so slabs or fences behave differently.
     */
    private boolean collides(AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX - 1.0E-7);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY - 1.0E-7);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ - 1.0E-7);
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (level.getBlockState(new BlockPos(x, y, z)).blocksMotion()) return true;
        return false;
    }

    private static AABB shift(AABB box, double dx, double dy, double dz) {
        return new AABB(box.minX + dx, box.minY + dy, box.minZ + dz, box.maxX + dx, box.maxY + dy, box.maxZ + dz);
    }

    /**
     * Checks only the fluid in the feet block; the game tracks contact with water across the whole
     * box, updated each tick.
     */
    public boolean isInWater() {
        return level != null && level.getFluidState(blockPosition()).is(FluidTags.WATER);
    }

    /**
     * Any non-water fluid counts as lava here; the game checks the lava tag.
     */
    public boolean isInLava() {
        if (level == null) return false;
        FluidState fluid = level.getFluidState(blockPosition());
        return !fluid.isEmpty() && !fluid.is(FluidTags.WATER);
    }

    // --- bounding box ---

    public AABB getBoundingBox() {
        return bb;
    }

    public AABB getBoundingBoxForCulling() {
        return getBoundingBox();
    }

    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    public float getBbWidth() {
        return width;
    }

    public float getBbHeight() {
        return height;
    }

    public void refreshDimensions() {
        float scale = dimensionScale();
        width = (type == null ? 0.6f : type.getWidth()) * scale;
        height = (type == null ? 1.8f : type.getHeight()) * scale;
        eyeHeight = (type == null ? 1.62f : type.getEyeHeight()) * scale;
        bb = makeBoundingBox();
    }

    protected float dimensionScale() {
        return 1.0f;
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        AABB box = getBoundingBox();
        double size = (box.getXsize() + box.getYsize() + box.getZsize()) / 3.0 * 64.0;
        return distance < size * size;
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public HitResult pick(double range, float partialTick, boolean fluids) {
        Vec3 eye = getEyePosition(partialTick);
        Vec3 end = eye.add(getViewVector(partialTick).scale(range));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
                fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    // --- life cycle ---

    public void tick() {
        baseTick();
    }

    /**
     * Only stores the previous position and rotation and counts ticks; the game's base tick also
     * handles fire, fluids and portals.
     */
    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        ejectPassengers();
        stopRiding();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    /**
     * Teammates allowed to see friendly invisibles are not exempted here, as they are in the game.
     */
    public boolean isInvisibleTo(Player player) {
        return invisible && !player.isSpectator();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    // --- riding ---

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    /**
     * Refuses when already riding, where the game dismounts first; it also skips the game's checks
     * on whether either entity permits riding and on riding loops.
     */
    public boolean startRiding(Entity other) {
        if (other == this || vehicle != null) return false;
        vehicle = other;
        other.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) passenger.stopRiding();
    }

    private boolean isPassengerOfSameVehicle(Entity other) {
        return vehicle != null && vehicle == other.vehicle;
    }

    // --- tags, items, sounds, messages ---

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0f);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public boolean isSilent() {
        return false;
    }

    public void sendSystemMessage(Component message) {
    }

    public ProjectileDeflection deflection(Projectile projectile) {
        return ProjectileDeflection.NONE;
    }

    /**
     * Lacks the game's two unloading reasons.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        CHANGED_DIMENSION
    }
}
