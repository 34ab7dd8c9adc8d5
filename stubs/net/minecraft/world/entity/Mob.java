// Stand-in for the game's Mob (plain host stub).
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = new PathNavigation(this, level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.ATTACK_DAMAGE);
    }

    protected void registerGoals() {
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public MoveControl getMoveControl() {
        return moveControl;
    }

    public JumpControl getJumpControl() {
        return jumpControl;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public Sensing getSensing() {
        return sensing;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        // Only stored here, since nothing in this stub despawns mobs, whereas the game uses the
        // flag to keep a mob from despawning.
        return persistenceRequired;
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Only ATTACK_DAMAGE counts here, while the game also adds weapon enchantment damage and
        // pushes the target by ATTACK_KNOCKBACK.
        return target.hurtServer(level, damageSources().mobAttack(this), damage);
    }

    /** The mob's box grown sideways by its reach must touch the target's box. */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        AABB reach = getBoundingBox().inflate(0.8, 0.0, 0.8);
        AABB other = target.getBoundingBox();
        return reach.minX < other.maxX && reach.maxX > other.minX && reach.minY < other.maxY
                && reach.maxY > other.minY && reach.minZ < other.maxZ && reach.maxZ > other.minZ;
    }

    @Override
    protected void serverAiStep() {
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        if (level() instanceof ServerLevel level) customServerAiStep(level);
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
        // The head turns up to 60 degrees off the body; past that the body turns after it, 10 degrees a tick.
        float off = net.minecraft.util.Mth.wrapDegrees(yHeadRot - yBodyRot);
        if (Math.abs(off) > 60f) yBodyRot += Math.clamp(off - Math.signum(off) * 60f, -10f, 10f);
    }

    protected void customServerAiStep(ServerLevel level) {
    }
}
