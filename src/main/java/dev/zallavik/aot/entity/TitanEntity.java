package dev.zallavik.aot.entity;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.block.GeyserClaims;
import dev.zallavik.aot.geometry.TitanSkeleton;
import dev.zallavik.aot.odm.TitanCombat;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Titan mob. Body, kind, wounds, kneeling and pose values live in synced entity data, so clients
 * read them only through the accessors below.
 */
public class TitanEntity extends PathfinderMob {
    /** Height in metres at scale 1. */
    public static final float BASE_HEIGHT = 8.0f;
    public static final float BASE_WIDTH = 2.2f;

    /** Body type (TitanBody ordinal), synced to clients. */
    private static final EntityDataAccessor<Integer> BODY =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.INT);
    /** Kind (TitanKind ordinal), synced to clients. */
    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.INT);

    /** Accumulated walk cycle; this and the floats below are synced animation inputs. */
    private static final EntityDataAccessor<Float> WALK =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> SPEED =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> AGE =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> YAW =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEAD =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ARM_L =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ARM_R =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.FLOAT);
    /** Sit pose blend. */
    private static final EntityDataAccessor<Float> SIT =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.FLOAT);
    /** Stomp pose value. */
    private static final EntityDataAccessor<Float> STOMP =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.FLOAT);
    /** The geyser this titan guards, or null. */
    private BlockPos guardedGeyser;
    /** Whether this titan roams; never true while guarding a geyser. */
    private boolean wanderer;

    public BlockPos guardedGeyser() {
        return guardedGeyser;
    }

    public void setGuardedGeyser(BlockPos pos) {
        // A copy is kept, so a mutable position passed in cannot move the guard post afterwards.
        guardedGeyser = pos == null ? null : pos.immutable();
        if (pos != null) wanderer = false; // a post is not a stroll
    }

    public boolean isGuardian() {
        return guardedGeyser != null;
    }

    public boolean isWanderer() {
        // The stored flag can be true next to a guarded geyser, because loading and setWanderer do
        // not clear it; this check hides it while guarding.
        return wanderer && guardedGeyser == null;
    }

    public void setWanderer(boolean wanderer) {
        this.wanderer = wanderer;
    }

    /** Wound bitmask: one bit per TitanZone (see TitanZone.bit()). */
    private static final EntityDataAccessor<Integer> WOUNDS =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.INT);
    /** Set when both legs are wounded; cleared when kneelTicks runs out. */
    private static final EntityDataAccessor<Boolean> KNEELING =
            SynchedEntityData.defineId(TitanEntity.class, EntityDataSerializers.BOOLEAN);
    /** Movement speed modifier id for wounded legs. */
    private static final Identifier LIMP =
            KiwyAot.id("titan_limp");
    /** Remaining healing ticks per zone. */
    private final int[] woundTicks = new int[TitanZone.values().length];
    /** Ticks of kneeling left. */
    private int kneelTicks;
    /** Nape cuts left before one breaks through; reset when the nape heals. */
    private int napeEndurance = TitanRules.NAPE_ENDURANCE;
    /** Set during odmHurt so the hit skips the damage reduction. */
    private boolean odmStrike;
    /** Behaviour controller (see TitanAi). */
    private final TitanAi ai = new TitanAi(this);

    // Arm pose values, synced through ARM_L/ARM_R.
    private float armL, armR;
    /** Sit and stomp pose values, synced through SIT/STOMP. */
    private float sit;
    private float stomp;

    public TitanEntity(EntityType<? extends TitanEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired(); // never despawns
        if (!level.isClientSide()) {
            // Rolled only on the server, where it reaches clients through KIND: 20% abnormal. A
            // loaded titan has its saved kind put back by readAdditionalSaveData.
            double kindRoll = getRandom().nextDouble();
            setKind(kindRoll < TitanRules.ABNORMAL_CHANCE ? TitanKind.ABNORMAL : TitanKind.NORMAL);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.MOVEMENT_SPEED, TitanRules.BASE_SPEED)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                // Lets titans step up full blocks.
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BODY, TitanBody.COMUN.ordinal());
        builder.define(KIND, TitanKind.NORMAL.ordinal());
        // All ten pose floats start at 0.
        for (var field : List.of(WALK, SPEED, AGE, YAW, HEAD, PITCH, ARM_L, ARM_R, SIT, STOMP))
            builder.define(field, 0f);
        builder.define(WOUNDS, 0);
        builder.define(KNEELING, false);
    }

    @Override
    protected void registerGoals() {
        // Combat is driven by TitanAi; these idle goals only run when it allows them.
        goalSelector.addGoal(0, new FloatGoal(this));
        // Each idle goal is gated on TitanAi both when it starts and on every continue check, so
        // TitanAi can cut off a running stroll or look.
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7) {
            @Override public boolean canUse() { return ai.allowsIdleWander() && super.canUse(); }
            @Override public boolean canContinueToUse() { return ai.allowsIdleWander() && super.canContinueToUse(); }
        });
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 64f) {
            @Override public boolean canUse() { return ai.allowsIdleLook() && super.canUse(); }
            @Override public boolean canContinueToUse() { return ai.allowsIdleLook() && super.canContinueToUse(); }
        });
        goalSelector.addGoal(7, new RandomLookAroundGoal(this) {
            @Override public boolean canUse() { return ai.allowsIdleLook() && super.canUse(); }
            @Override public boolean canContinueToUse() { return ai.allowsIdleLook() && super.canContinueToUse(); }
        });
    }

    // --- Wounds ---

    public boolean isWounded(TitanZone zone) {
        return (entityData.get(WOUNDS) & zone.bit()) != 0;
    }

    public boolean isArmLost(boolean left) {
        return isWounded(TitanZone.arm(left));
    }

    /** A hand can grab only while neither it nor its arm is wounded. */
    public boolean canGrab(boolean left) {
        return !isWounded(TitanZone.hand(left)) && !isArmLost(left);
    }

    /** Blind while the eyes are wounded. */
    public boolean isBlind() {
        return isWounded(TitanZone.EYES);
    }

    /** Can bite unless the mouth is wounded. */
    public boolean canBite() {
        return !isWounded(TitanZone.MOUTH);
    }

    public TitanRules.LegState woundLegState() {
        return TitanRules.legState(
                isWounded(TitanZone.LEG_L), isWounded(TitanZone.LEG_R), entityData.get(KNEELING));
    }

    /** Nape cuts left before one breaks through. */
    public int napeEndurance() {
        return napeEndurance;
    }

    /**
     * Cuts the nape once and marks it wounded.
     *
     * @return true when no endurance is left
     */
    public boolean cutNape() {
        // Clamped at 0, so further cuts keep returning true. From 2, the first cut returns false
        // and the second returns true.
        napeEndurance = Math.max(0, napeEndurance - 1);
        // Every cut restarts the nape timer; endurance only returns to 2 when that timer runs out
        // in tickWounds.
        woundTicks[TitanZone.NAPE.ordinal()] = TitanZone.NAPE.woundTicks;
        entityData.set(WOUNDS, entityData.get(WOUNDS) | TitanZone.NAPE.bit());
        return napeEndurance == 0;
    }

    /**
     * Wounds a zone (the nape goes through {@link #cutNape}). Wounding one leg
     * while the other is already wounded makes the titan kneel.
     */
    public void wound(TitanZone zone) {
        // Zones with no healing time are ignored. The nape is refused here so that only cutNape
        // can change its endurance.
        if (zone.woundTicks <= 0 || zone == TitanZone.NAPE) return;
        // Read before this zone's bit is set, so the first leg wound never kneels; wounding a leg
        // while the other is down starts or restarts kneeling.
        boolean otherDown = zone == TitanZone.LEG_L ? isWounded(TitanZone.LEG_R)
                : zone == TitanZone.LEG_R && isWounded(TitanZone.LEG_L);
        woundTicks[zone.ordinal()] = zone.woundTicks;
        entityData.set(WOUNDS, entityData.get(WOUNDS) | zone.bit());
        if (otherDown) {
            kneelTicks = TitanRules.KNEEL_TICKS; // 10 s
            entityData.set(KNEELING, true);
        }
        // Speed must follow the new leg state straight away, not on the next tick.
        updateLimp();
    }

    public int woundTicks(TitanZone zone) {
        return woundTicks[zone.ordinal()];
    }

    /** Advances healing by several ticks at once; running timers stop at 1 so tickWounds finishes them. */
    public void advanceWounds(int ticks) {
        for (int i = 0; i < woundTicks.length; i++) if (woundTicks[i] > 1) {
            // Timers at 0 or 1 are left alone. For example, 30 left and 100 advanced gives 1; the
            // next tickWounds then runs the steam burst, clears the bit and resets the nape.
            woundTicks[i] = Math.max(1, woundTicks[i] - ticks);
        }
        // Stops at 1 for the same reason: only tickWounds clears KNEELING.
        if (kneelTicks > 1) kneelTicks = Math.max(1, kneelTicks - ticks);
    }

    /** Counts down wound and kneel timers. Healing zones puff steam every 10th tick
     * and burst when they heal; healed zones clear their bit. */
    private void tickWounds(ServerLevel level) {
        int bits = entityData.get(WOUNDS);
        // Nothing is healing and the titan is not kneeling, so the limp modifier is already
        // current.
        if (bits == 0 && kneelTicks == 0) return;
        for (var zone : TitanZone.values()) {
            int i = zone.ordinal();
            if (woundTicks[i] <= 0) continue;
            woundTicks[i]--;
            boolean cleansed = woundTicks[i] == 0;
            // The healing tick gets a large burst; every 10th tick gets a small puff, with spread
            // growing with scale.
            if (cleansed || tickCount % TitanRules.STEAM_INTERVAL == 0) {
                var center = dev.zallavik.aot.odm.TitanZones.center(this, zone);
                double sp = 0.3 * getScale();
                level.sendParticles(ParticleTypes.CLOUD,
                        center.x, center.y, center.z,
                        cleansed ? 24 : 2, sp, sp, sp, cleansed ? 0.08 : 0.02);
            }
            if (cleansed) {
                // Bits are collected locally and written once after the loop.
                bits &= ~zone.bit();
                if (zone == TitanZone.NAPE) napeEndurance = TitanRules.NAPE_ENDURANCE;
            }
        }
        // KNEELING is cleared on the tick the countdown reaches zero, whether or not the legs have
        // healed.
        if (kneelTicks > 0 && --kneelTicks == 0) entityData.set(KNEELING, false);
        entityData.set(WOUNDS, bits);
        // Called every tick so a healed leg or ended kneel lifts the slowdown.
        updateLimp();
    }

    /** Leg speed modifier: none when sound, -50% limping, -100% kneeling. */
    private void updateLimp() {
        var speed = getAttribute(Attributes.MOVEMENT_SPEED);
        // Without a movement speed attribute there is nothing to modify.
        if (speed == null) return;
        double amount = switch (woundLegState()) {
            case SANAS -> 0;
            case COJEA -> TitanRules.LIMP_SPEED;
            case ARRODILLADO -> -1.0;
        };
        var current = speed.getModifier(LIMP);
        // The modifier is removed or replaced only when the amount changes, not on every tick.
        if (amount == 0) {
            if (current != null) speed.removeModifier(LIMP);
        } else if (current == null || current.amount() != amount) {
            // ADD_MULTIPLIED_TOTAL multiplies the final speed by 1 + amount: 0.22 becomes 0.11
            // when limping and 0 when kneeling.
            speed.addOrUpdateTransientModifier(new AttributeModifier(
                    LIMP, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Applies an ODM hit: clears the damage cooldown and skips the damage reduction
     * that {@link #hurtServer} gives other hits.
     */
    public boolean odmHurt(ServerLevel level, DamageSource source, float amount) {
        odmStrike = true;
        // The finally resets the flag even if hurtServer throws, so later hits are not treated as
        // ODM strikes.
        try {
            damageCooldownTime = 0;
            return hurtServer(level, source, amount);
        } finally {
            odmStrike = false;
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        ai.tick(level);
    }

    @Override
    public void tick() {
        super.tick();
        // Wounds heal only on the server and only while alive; a dying titan stops healing.
        if (!level().isClientSide() && isAlive()) tickWounds((ServerLevel) level());
        if (!level().isClientSide()) {
            // Sync animation inputs; walk speed is relative to the titan's size.
            float scale = Math.max(0.6f, getScale());
            // Horizontal blocks per tick × 4 / scale, capped at 1. For example, 0.25 blocks/tick
            // is 1.0 at scale 1 and 0.5 at scale 2.
            float speedNorm = (float) Math.min(1.0,
                    Math.sqrt(getDeltaMovement().horizontalDistanceSqr()) * 4.0 / scale);
            // Accumulating speedNorm makes the walk phase advance only while moving, and faster at
            // higher speed.
            entityData.set(WALK, (float) entityData.get(WALK) + speedNorm);
            entityData.set(SPEED, speedNorm);
            entityData.set(AGE, (float) tickCount);
            entityData.set(YAW, yBodyRot);
            // Head turn relative to the body, wrapped to -180..180, then limited to ±60°.
            entityData.set(HEAD, Mth.clamp(Mth.wrapDegrees(yHeadRot - yBodyRot), -60f, 60f));
            // Sitting adds up to 25° of forward pitch before the ±40° limit.
            entityData.set(PITCH, Mth.clamp(getXRot() + 25f * sit, -40f, 40f));
            entityData.set(ARM_L, armL);
            entityData.set(ARM_R, armR);
            entityData.set(SIT, sit);
            entityData.set(STOMP, stomp);
        }
    }

    /**
     * Ignores fall damage. Hits from an entity that are neither ODM strikes nor
     * vanilla nape hits deal a tenth of their damage.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (source.is(DamageTypeTags.IS_FALL)) return false;
        // Any hit with an attacking or direct entity is reduced, so 20 damage becomes 2. Hits with
        // no entity, such as lava or drowning, land in full.
        if (!odmStrike && (source.getEntity() != null || source.getDirectEntity() != null)
                && !TitanCombat.vanillaNape(this, source)) {
            amount *= TitanRules.VANILLA_FACTOR;
        }
        boolean hit = super.hurtServer(level, source, amount);
        // Let TitanAi react to the attacking player.
        if (hit && source.getEntity() instanceof Player player) {
            ai.reactToPlayerDamage(player);
        }
        return hit;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // Fall damage is blocked here and also in hurtServer.
        return false;
    }

    /**
     * Death: steam rises from the body with a hiss every 10 ticks; after 60 ticks
     * the titan is removed.
     */
    @Override
    protected void tickDeath() {
        // This replaces the default death handling entirely, so removal happens only below, at 60
        // ticks.
        deathTime++;
        if (level() instanceof ServerLevel level) {
            var box = getBoundingBox();
            var c = box.getCenter();
            level.sendParticles(ParticleTypes.CLOUD,
                    c.x, box.minY + box.getYsize() * 0.3, c.z,
                    12, box.getXsize() * 0.4, box.getYsize() * 0.25, box.getZsize() * 0.4, 0.06);
            // Hisses on death ticks 1, 11, 21, 31, 41 and 51: six before removal.
            if (deathTime % 10 == 1) {
                level.playSound(null, getX(), getY(), getZ(),
                        SoundEvents.FIRE_EXTINGUISH, SoundSource.HOSTILE, 1.5f, 0.6f);
            }
            // The isRemoved check keeps the event and removal from firing more than once.
            if (deathTime >= TitanRules.DEATH_TICKS && !isRemoved()) {
                level.broadcastEntityEvent(this, (byte) 60); // vanilla death poof
                remove(RemovalReason.KILLED);
            }
        }
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean keepInventory) {
        super.dropCustomDeathLoot(level, source, keepInventory);
        spawnAtLocation(level, new ItemStack(ModItems.TITAN_SAMPLE));
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return TitanRules.experience(meters());
    }

    @Override
    public void die(DamageSource source) {
        // Releases the grab before the death logic runs.
        TitanGrab.releaseBy(this); // release any grabbed player
        super.die(source);
        // Free the guarded geyser's claim.
        if (guardedGeyser != null && level() instanceof ServerLevel server) {
            GeyserClaims.guardianDied(server, guardedGeyser, getUUID());
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // Release any grabbed player.
        TitanGrab.releaseBy(this);
        super.remove(reason);
    }

    /** Synced body yaw, for posing the skeleton. */
    public float anchorBodyYaw() {
        // Read from synced data so client and server pose the same skeleton.
        return entityData.get(YAW);
    }

    /** Synced animation inputs as a skeleton pose. */
    public TitanSkeleton.Pose anchorPose() {
        return new TitanSkeleton.Pose(
                entityData.get(WALK), entityData.get(SPEED), entityData.get(HEAD),
                entityData.get(PITCH), entityData.get(AGE),
                entityData.get(ARM_L), entityData.get(ARM_R),
                entityData.get(SIT), entityData.get(STOMP));
    }

    /**
     * Set from package code; new values reach clients through the next tick's sync.
     */
    void setArmPose(float l, float r) {
        armL = l;
        armR = r;
    }

    void setSitPose(float sit, float stomp) {
        this.sit = sit;
        this.stomp = stomp;
    }

    public float sitPose() {
        return sit;
    }

    float stompPose() {
        return stomp;
    }

    public TitanAi ai() {
        return ai;
    }

    public TitanKind kind() {
        return TitanKind.byId(entityData.get(KIND));
    }

    public void setKind(TitanKind kind) {
        entityData.set(KIND, kind.ordinal());
    }

    /** Height in metres. */
    public float meters() {
        // 8 is BASE_HEIGHT, so this is the inverse of setMeters: scale 2 gives 16 m.
        return getScale() * BASE_HEIGHT;
    }

    /** Whether it is bright outside in this level. */
    public boolean isSunlit() {
        return level().isBrightOutside();
    }

    // --- TitanAi / TitanGrab hooks ---

    /** Players that may be targeted: alive, not spectator or creative, not already grabbed. */
    protected boolean canTarget(Player target) {
        return target.isAlive() && !target.isSpectator() && !target.isCreative() && !TitanGrab.isGrabbed(target);
    }

    /** Random abnormal mood: 50% charge, 30% distracted, 20% leap. */
    protected TitanAi.Mood pickAbnormalMood(RandomSource random) {
        int pick = random.nextInt(10);
        // nextInt(10): 0 to 4 charge, 5 to 7 distracted, 8 and 9 leap.
        return pick < 5 ? TitanAi.Mood.CHARGE : pick < 8 ? TitanAi.Mood.DISTRACTED : TitanAi.Mood.LEAP;
    }

    /** Whether the TITAN_GRIEFING game rule is on. */
    boolean isGriefing(ServerLevel level) {
        return level.getGameRules().get(TitanRules.Griefing.TITAN_GRIEFING);
    }

    /** Plays the roar near head height. */
    void playRoar(float volume) {
        level().playSound(null, getX(), getY() + getBbHeight() * 0.8, getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, volume * 2.0f, 0.5f);
    }

    /** Leg state as a number: 0 sound, 1 limping, 2 kneeling. */
    public int legState() {
        // Numbers follow the declaration order of the cases in updateLimp.
        return switch (TitanRules.legState(
                isWounded(TitanZone.LEG_L), isWounded(TitanZone.LEG_R), entityData.get(KNEELING))) {
            case SANAS -> 0;
            case COJEA -> 1;
            case ARRODILLADO -> 2;
        };
    }

    public TitanBody body() {
        return TitanBody.byId(entityData.get(BODY));
    }

    public void setBody(TitanBody body) {
        entityData.set(BODY, body.ordinal());
    }

    /**
     * Sets the height in metres. Step height scales with it at 0.12 per metre,
     * never below 1.0.
     */
    public void setMeters(float meters) {
        // For example, 25 m gives scale 3.125 and step 3.0; 5 m gives scale 0.625 and step 1.0
        // from the floor.
        getAttribute(Attributes.SCALE).setBaseValue(meters / BASE_HEIGHT);
        getAttribute(Attributes.STEP_HEIGHT).setBaseValue(Math.max(1.0, meters * 0.12));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Body", entityData.get(BODY));
        // Nothing is written when there is no geyser; reading then falls back to null.
        output.storeNullable("GuardedGeyser", BlockPos.CODEC, guardedGeyser);
        output.putBoolean("Wanderer", wanderer);
        output.putInt("Kind", entityData.get(KIND));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Body and kind are saved as ordinals, so reordering TitanBody or TitanKind changes what
        // loaded titans become. An out-of-range body wraps in byId.
        entityData.set(BODY, input.getIntOr("Body", TitanBody.COMUN.ordinal()));
        // This sets the field directly rather than through setGuardedGeyser, so a saved wanderer
        // flag stays stored and is only hidden by isWanderer.
        guardedGeyser = input.read("GuardedGeyser", BlockPos.CODEC).orElse(null);
        wanderer = input.getBooleanOr("Wanderer", false);
        entityData.set(KIND, input.getIntOr("Kind", TitanKind.NORMAL.ordinal()));
    }
}
