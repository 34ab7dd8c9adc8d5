// Stand-in for the game's LivingEntity (plain host stub).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity implements ItemOwner {
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration = 10;
    public int deathTime;
    public int damageCooldownTime;
    public float xxa;
    public float yya;
    public float zza;
    protected boolean jumping;
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private float speed;
    private LivingEntity lastHurtByMob;
    private float lastHurt;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private int ticksUsingItem;
    private boolean swinging;
    private int swingTime;
    private boolean fallFlying;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private float lastScale = 1.0f;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier.Builder registered = FabricDefaultAttributeRegistry.get(type);
        if (registered == null) {
            registered = this instanceof Player ? Player.createAttributes()
                    : this instanceof Mob ? Mob.createMobAttributes() : createLivingAttributes();
        }
        this.attributes = registered.build().createInstances();
        this.health = getMaxHealth();
        refreshDimensions();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // The game's living set also holds armor, knockback resistance, gravity, safe fall
        // distance and more, while entities here get only these four unless a type registers its
        // own.
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.SCALE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    // --- attributes and size ---

    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.getDefaultValue() : instance.getValue();
    }

    public float getScale() {
        AttributeInstance scale = attributes == null ? null : attributes.get(Attributes.SCALE);
        return scale == null ? 1.0f : (float) scale.getValue();
    }

    @Override
    protected float dimensionScale() {
        return getScale();
    }

    @Override
    public float maxUpStep() {
        return attributes == null ? 0.6f : (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    // --- health and damage ---

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0f, getMaxHealth());
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (health > 0.0f) setHealth(health + amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0f;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /**
     * Runs the loader's damage events around the hit: in the first half of the cooldown a hit no bigger
     * than the last does nothing and a bigger one deals only the difference; a hit refused by a
     * listener does nothing; a raised blocking item (BLOCKS_ATTACKS) facing the source takes its share.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean cooling = damageCooldownTime > 10;
        if (isDeadOrDying() || isRemoved() || cooling && amount <= lastHurt) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) return false;
        float hit = cooling ? amount - lastHurt : amount;
        float blocked = blockedDamage(source, hit);
        // Armor, enchantments, the Resistance effect and absorption reduce nothing here, while in
        // the game they cut the damage before it reaches health.
        float taken = hit - blocked;
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        lastHurt = amount;
        if (!cooling) {
            damageCooldownTime = 20;
            hurtTime = hurtDuration;
        }
        setHealth(health - taken);
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, hit, taken, blocked > 0.0f);
        if (isDeadOrDying()) {
            if (ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, taken)) {
                die(source);
            } else if (health <= 0.0f) {
                health = 1.0f;
            }
        }
        return taken > 0.0f || blocked > 0.0f;
    }

    private float blockedDamage(DamageSource source, float amount) {
        BlocksAttacks blocks = isUsingItem() ? useItem.get(DataComponents.BLOCKS_ATTACKS) : null;
        if (blocks == null || ticksUsingItem < blocks.blockDelaySeconds() * 20.0f) return 0.0f;
        if (blocks.bypassedBy().isPresent() && source.is(blocks.bypassedBy().get())) return 0.0f;
        Vec3 from = source.getSourcePosition();
        if (from == null) return 0.0f;
        Vec3 toSource = from.subtract(position()).multiply(1.0, 0.0, 1.0);
        Vec3 facing = getViewVector(1.0f).multiply(1.0, 0.0, 1.0);
        if (toSource.lengthSqr() < 1.0E-7 || facing.lengthSqr() < 1.0E-7) return 0.0f;
        double angle = Math.toDegrees(Math.acos(Math.clamp(toSource.normalize().dot(facing.normalize()), -1.0, 1.0)));
        float blocked = 0.0f;
        for (BlocksAttacks.DamageReduction reduction : blocks.damageReductions()) {
            if (angle > reduction.horizontalBlockingAngle() / 2.0) continue;
            if (reduction.type().isPresent() && !source.is(reduction.type().get())) continue;
            blocked += Math.clamp(reduction.base() + reduction.factor() * amount, 0.0f, amount);
        }
        return Math.min(blocked, amount);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // The safe distance is fixed at 3 blocks here, while the game reads it from the
        // SAFE_FALL_DISTANCE attribute and also scales by the FALL_DAMAGE_MULTIPLIER attribute.
        int damage = (int) Math.ceil((fallDistance - 3.0) * multiplier);
        if (damage <= 0) return false;
        if (level() instanceof ServerLevel level) hurtServer(level, source, damage);
        return true;
    }

    public void knockback(double strength, double x, double z, DamageSource source, float lift) {
        if (strength <= 0.0 || x * x + z * z < 1.0E-5) return;
        Vec3 motion = getDeltaMovement();
        // Knockback resistance is not consulted here, while in the game the strength is first
        // scaled by one minus the KNOCKBACK_RESISTANCE attribute.
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        double y = onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y;
        setDeltaMovement(motion.x / 2.0 - push.x, y + lift, motion.z / 2.0 - push.z);
        needsSync = true;
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel level) {
            dropAllDeathLoot(level, source);
            dropExperience(level, source.getEntity());
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
    }

    @Override
    public void kill(ServerLevel level) {
        setHealth(0.0f);
        die(damageSources().generic());
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        dropCustomDeathLoot(level, source, lastHurtByMob instanceof Player);
        dropEquipment(level);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
    }

    protected void dropEquipment(ServerLevel level) {
    }

    /** The reward lands as one experience orb where the entity died. */
    protected void dropExperience(ServerLevel level, Entity attacker) {
        int reward = getExperienceReward(level, attacker);
        // The game splits a reward into several orbs of set sizes.
        if (reward > 0) level.addFreshEntity(new ExperienceOrb(level, getX(), getY(), getZ(), reward));
    }

    public final int getExperienceReward(ServerLevel level, Entity attacker) {
        // The attacker is ignored here, while the game passes the base reward through the
        // attacker's enchantments.
        return getBaseExperienceReward(level);
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved() && level() instanceof ServerLevel) remove(RemovalReason.KILLED);
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    // --- effects ---

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = effects.get(effect.getEffect());
        // Effects are only stored, with no attribute modifiers applied, and a weaker new effect is
        // refused outright rather than merged with the old one as the game does.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    private void tickEffects() {
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) it.remove();
        }
    }

    // --- equipment and hands ---

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm arm) {
        this.mainArm = arm;
    }

    // --- item use ---

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedItemHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
        ticksUsingItem = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? ticksUsingItem : 0;
    }

    public float getTicksUsingItem(float partialTick) {
        return isUsingItem() ? ticksUsingItem + partialTick : 0.0f;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
        ticksUsingItem = 0;
    }

    /** Each tick: the held stack must still be the one in use; the item's use tick runs, then the count. */
    private void updatingUsingItem() {
        if (!isUsingItem()) return;
        // The hand may hold an updated copy of the same item (a synced stack); the use goes on with it.
        if (getItemInHand(usedItemHand).getItem() != useItem.getItem()) {
            stopUsingItem();
            return;
        }
        useItem = getItemInHand(usedItemHand);
        ticksUsingItem++;
        useItemRemaining--;
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        // When the count runs out the use just stops here, while the game completes it on the
        // server through the item's finishUsingItem.
        if (isUsingItem() && useItemRemaining <= 0) stopUsingItem();
    }

    // --- swinging ---

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The hand and updateSelf are ignored and a swing always restarts, while the game restarts
        // only once the current swing is at least half over and sends the animation to nearby
        // clients.
        swinging = true;
        swingTime = 0;
    }

    public void swing(InteractionHand hand, SwingAnimation animation, boolean updateSelf) {
        swing(hand, updateSelf);
    }

    public void swingForAttack(InteractionHand hand) {
        swing(hand, true);
    }

    public boolean isSwinging() {
        return swinging;
    }

    // --- rotation ---

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    /** A placed mob faces the yaw it is placed with, head and body. */
    @Override
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        super.snapTo(x, y, z, yRot, xRot);
        yHeadRot = yRot;
        yBodyRot = yRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    // --- movement ---

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public boolean onClimbable() {
        return false;
    }

    protected void jumpFromGround() {
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(0.42, motion.y), motion.z);
    }

    /** Input-driven movement: steering, gravity and friction, then a collision-checked move. */
    protected void travel(Vec3 input) {
        // Ground friction is fixed at 0.546, an ordinary block's 0.6 times 0.91, while the game
        // uses the slipperiness of the block below and has separate water, lava and elytra paths.
        float friction = onGround() ? 0.546f : 0.91f;
        moveRelative(onGround() ? getSpeed() * 0.16277136f / (friction * friction * friction) : 0.02f, input);
        applyMovement(getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double y = motion.y;
        if (!isNoGravity()) y -= 0.08;
        setDeltaMovement(motion.x * friction, y * 0.98, motion.z * friction);
    }

    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level() || distanceToSqr(entity) > 128.0 * 128.0) return false;
        Vec3 from = getEyePosition();
        Vec3 to = entity.getEyePosition();
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // --- ticking ---

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (getScale() != lastScale) {
            lastScale = getScale();
            refreshDimensions();
        }
        updatingUsingItem();
        if (!level().isClientSide()) tickEffects();
        if (hurtTime > 0) hurtTime--;
        if (damageCooldownTime > 0) damageCooldownTime--;
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        aiStep();
        double dx = getX() - xo;
        double dz = getZ() - zo;
        if (dx * dx + dz * dz > 2.5E-7) yBodyRot = getYRot();
        if (isDeadOrDying()) tickDeath();
    }

    public void aiStep() {
        if (isDeadOrDying()) {
            xxa = 0.0f;
            zza = 0.0f;
            jumping = false;
        } else if (level() instanceof ServerLevel) {
            serverAiStep();
        }
        if (jumping && onGround()) jumpFromGround();
        xxa *= 0.98f;
        zza *= 0.98f;
        travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    /** Pushes apart from the living entities this one overlaps (Entity.push on each). */
    protected void pushEntities() {
        for (Entity other : level().getEntities(this, getBoundingBox(), e -> e instanceof LivingEntity && e.isAlive())) {
            other.push(this);
        }
    }

    protected void serverAiStep() {
    }
}
