package dev.zallavik.aot.odm;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonPhaseInstance;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The state of a dragon fought with hooks: wing joints that can be cut to down it, the stun
 * that exposes its nape, and the shake that throws latched hooks off.
 *
 * <p>The rules themselves live in {@link DragonRules}; this class applies them to the dragon.
 */
public final class DragonState {
    /**
     * Announced as the telegraph one tick-meter stage before the shake; its arguments go to
     * MobAttacks unchanged.
     */
    public static final MobAttacks.Attack DRAGON_SHAKE =
            new MobAttacks.Attack("dragon_shake", DragonRules.SHAKE_WINDUP, 1, 8.0, MobAttacks.Effect.NONE);

    /**
     * Weak keys let an unloaded or removed dragon's state be collected with it; the map is also
     * emptied when the server stops.
     */
    private static final Map<EnderDragon, DragonRules.Fight> FIGHTS = new WeakHashMap<>();

    private DragonState() {}

    public static void register() {
        // The static map outlives a server run, so without this a later world could see stale
        // fight state.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> FIGHTS.clear());
    }

    /** The fight's state, created on first touch; it is kept in memory only. */
    public static DragonRules.Fight fight(EnderDragon dragon) {
        return FIGHTS.computeIfAbsent(dragon, key -> new DragonRules.Fight());
    }

    /** The fight's state, never creating one — for readers that must not disturb idle bosses. */
    private static DragonRules.Fight peek(EnderDragon dragon) {
        return FIGHTS.get(dragon);
    }

    // ---- rule flags for other systems ----

    /** Whether the dragon's fight is enraged; false when it has no fight state. */
    public static boolean enraged(EnderDragon dragon) {
        DragonRules.Fight f = peek(dragon);
        return f != null && f.enraged();
    }

    /** Whether both wings are cut; never creates fight state. */
    public static boolean downed(EnderDragon dragon) {
        DragonRules.Fight f = peek(dragon);
        return f != null && f.downed();
    }

    /** Safe before any hook latched on: a quiet query must never create fight state. */
    public static boolean stunned(EnderDragon dragon) {
        DragonRules.Fight f = peek(dragon);
        return f != null && f.stunned();
    }

    /** Stunned and sitting. */
    public static boolean frozen(EnderDragon dragon) {
        return stunned(dragon) && dragon.getPhaseManager().getCurrentPhase().isSitting();
    }

    /** The fight's speed factor, or 1 when the dragon has no fight state. */
    public static float speedFactor(EnderDragon dragon) {
        DragonRules.Fight f = peek(dragon);
        return f == null ? 1f : f.speedFactor();
    }

    /**
     * Adjusts the height of the flight target while circling or strafing, as the fight's rules
     * decide; other phases and dragons without fight state keep their target.
     */
    public static Vec3 flyTarget(EnderDragon dragon, Vec3 planned) {
        DragonRules.Fight f = peek(dragon);
        // A null target passes through untouched.
        if (f == null || planned == null) return planned;
        EnderDragonPhase<?> phase = dragon.getPhaseManager().getCurrentPhase().getPhase();
        if (phase != EnderDragonPhase.HOLDING_PATTERN && phase != EnderDragonPhase.STRAFE_PLAYER) {
            return planned;
        }
        double y = f.targetY(planned.y, dragon.getFightOrigin().getY());
        // When the height is unchanged the caller gets back the same vector.
        return y == planned.y ? planned : new Vec3(planned.x, y, planned.z);
    }

    // ---- the enrage shake ----

    /** Runs the downed sequence or the shake meter each tick. */
    public static void tick(EnderDragon dragon) {
        if (!(dragon.level() instanceof ServerLevel level)) return;
        DragonRules.Fight f = peek(dragon);
        // A dragon nobody has touched and nothing is hooked to gets no state; the first latched
        // hook creates it.
        if (f == null && !hooked(dragon)) return; // a clean pull: nothing to remember
        if (f == null) f = fight(dragon);

        // Read once here; the downed sequence uses it to choose between TAKEOFF and
        // HOLDING_PATTERN.
        DragonPhaseInstance phase = dragon.getPhaseManager().getCurrentPhase();
        // Leave the death sequence alone.
        if (phase.getPhase() == EnderDragonPhase.DYING) return;

        if (f.downed()) {
            tickDowned(dragon, level, f, phase);
            return;
        }

        // tickShake yields 1 to warn, 2 to shake; any other value does nothing this tick.
        switch (f.tickShake(hooked(dragon))) {
            case 1 -> {
                MobTelegraphs.announce(dragon, DRAGON_SHAKE);
                level.playSound(null, dragon.getX(), dragon.getY(), dragon.getZ(),
                        SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 2.5f, 1.4f);
            }
            case 2 -> shake(dragon, level);
            default -> {}
        }
    }

    /** Both wings cut: crash, land, stay stunned on the ground, then take off again. */
    private static void tickDowned(EnderDragon dragon, ServerLevel level,
                                   DragonRules.Fight f, DragonPhaseInstance phase) {
        // While crashing, keep the dragon landing until it sits.
        if (f.stage() == DragonRules.Stage.CRASHING) {
            // Re-forces LANDING every tick in case another phase took over mid-crash.
            if (phase.isSitting()) {
                f.land();
            } else if (phase.getPhase() != EnderDragonPhase.LANDING) {
                dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING);
            }
        }

        // Taken after a possible land() so the crash burst can key off the stage as it stood
        // before tickDowned.
        DragonRules.Stage before = f.stage();
        if (f.tickDowned()) {
            // Recovered: back into the air.
            dragon.getPhaseManager().setPhase(phase.isSitting()
                    ? EnderDragonPhase.TAKEOFF : EnderDragonPhase.HOLDING_PATTERN);
            level.playSound(null, dragon.getX(), dragon.getY(), dragon.getZ(),
                    SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 4f, 0.7f);
            return;
        }

        // keep it grounded and still for the whole stun
        if (f.stunned()) {
            // Re-sits the dragon every stunned tick if anything lifted it.
            if (!dragon.getPhaseManager().getCurrentPhase().isSitting()) {
                dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_SCANNING);
            }
            // Zeroed every tick so no leftover momentum slides the grounded body.
            dragon.setDeltaMovement(Vec3.ZERO);
            // the crash burst, then thin smoke every ten ticks
            if (before == DragonRules.Stage.CRASHING || dragon.tickCount % 10 == 0) {
                Vec3 muzzle = dragon.head.position();
                level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y + 1.0, muzzle.z,
                        6, 0.6, 0.3, 0.6, 0.01);
            }
        }
    }

    /** Whether any latched, non-retracting hook is attached to the dragon. */
    static boolean hooked(EnderDragon dragon) {
        // Only hooks within 60 blocks of the bounding box are seen; farther ones do not count as
        // hooked.
        return !dragon.level().getEntitiesOfClass(HookEntity.class,
                dragon.getBoundingBox().inflate(60.0),
                h -> h.isLatched() && !h.isRetracting() && h.attachedEntity() == dragon).isEmpty();
    }

    /** Retracts every hook on the dragon whose owner is not parrying. */
    private static void shake(EnderDragon dragon, ServerLevel level) {
        // Unlike hooked(), this also takes hooks that are not latched, as long as they are aimed
        // at this dragon and not already retracting.
        for (HookEntity hook : level.getEntitiesOfClass(HookEntity.class,
                dragon.getBoundingBox().inflate(60.0),
                h -> !h.isRetracting() && h.attachedEntity() == dragon)) {
            // A hook whose owner is missing or not a player is always thrown off.
            if (level.getEntity(hook.ownerId()) instanceof ServerPlayer who && parrying(who)) {
                // a parry keeps the hook attached
                level.sendParticles(ParticleTypes.CRIT, who.getX(), who.getEyeY(), who.getZ(),
                        10, 0.3, 0.3, 0.3, 0.3);
                continue;
            }
            hook.retract();
        }
        level.playSound(null, dragon.getX(), dragon.getY(), dragon.getZ(),
                SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 4f, 0.6f);
    }

    /** Whether the player parried within the last eight ticks. */
    static boolean parrying(ServerPlayer player) {
        // A parry count of 8 or less counts; 9 does not.
        return OdmCombat.parryTicks(player) <= OdmRules.PARRY_TICKS;
    }

    // ---- slashing a coupled dragon ----

    /** Cuts the part the blade is inside: wings bleed, the severed body crashes, the nape breaks. */
    public static boolean cut(ServerPlayer player, ServerLevel level, EnderDragon dragon, float damage) {
        return cut(player, level, dragon, struckPart(player, dragon), damage);
    }

    /**
     * As {@link #cut(ServerPlayer, ServerLevel, EnderDragon, float)}, against a part chosen by
     * the caller.
     */
    public static boolean cut(ServerPlayer player, ServerLevel level, EnderDragon dragon, int partId, float damage) {
        EnderDragonPart[] parts = dragon.getSubEntities();
        // Bad part indexes and dead dragons are rejected before any fight state is created.
        if (partId < 0 || partId >= parts.length || !dragon.isAlive()) return false;

        // Any landed cut creates fight state, unlike the read-only queries above.
        DragonRules.Fight f = fight(dragon);
        EnderDragonPart part = parts[partId];
        DamageSource source = player.damageSources().playerAttack(player);

        // Negative for parts that are not wings; once downed, wing hits fall through to the
        // ordinary hit below.
        int wing = DragonRules.wing(partId);
        if (wing >= 0 && !f.downed()) {
            // Read before cutting so the severed effects play only on the hit that takes the joint
            // from above zero to zero or below.
            boolean whole = f.joint(wing) > 0f;
            boolean severed = f.cutJoint(wing, damage);
            if (whole && f.joint(wing) <= 0f) severedFx(level, part);
            if (severed) {
                // Downed: bring the dragon in to land.
                dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING);
                level.playSound(null, dragon.getX(), dragon.getY(), dragon.getZ(),
                        SoundEvents.ENDER_DRAGON_HURT, SoundSource.HOSTILE, 5f, 0.5f);
            }
            boolean hurt = dragon.hurt(level, part, source, damage);
            // A cut that reached a whole joint counts as landed even if the dragon refused the
            // damage.
            return hurt || whole;
        }

        // The nape only breaks while stunned; otherwise it takes an ordinary hit.
        if (DragonRules.nape(partId) && f.stunned()) {
            // Read before the hit, since the hit can change the phase.
            boolean wasSitting = dragon.getPhaseManager().getCurrentPhase().isSitting();
            f.strikeNape();
            dragon.damageCooldownTime = 0; // clear the hurt cooldown so the nape hit lands
            // a nape strike deals 40% of max health regardless of the blade's damage
            boolean hurt = dragon.hurt(level, part, source, dragon.getMaxHealth() * DragonRules.NAPE_FRACTION);
            // a surviving dragon takes off again
            if (dragon.isAlive()
                    && dragon.getPhaseManager().getCurrentPhase().getPhase() != EnderDragonPhase.DYING
                    && dragon.getPhaseManager().getCurrentPhase().getPhase() != EnderDragonPhase.TAKEOFF) {
                dragon.getPhaseManager().setPhase(
                        wasSitting ? EnderDragonPhase.TAKEOFF : EnderDragonPhase.HOLDING_PATTERN);
            }
            Vec3 muzzle = part.position();
            level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, muzzle.x, muzzle.y + 1.0, muzzle.z,
                    20, 0.6, 0.4, 0.6, 0.2);
            return hurt;
        }

        return dragon.hurt(level, part, source, damage);
    }

    private static void severedFx(ServerLevel level, EnderDragonPart part) {
        Vec3 at = part.position();
        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.5, at.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.CRIT, at.x, at.y + 0.5, at.z, 30, 1.5, 0.5, 1.5, 0.4);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.ENDER_DRAGON_HURT,
                SoundSource.HOSTILE, 3f, 1.6f);
    }

    /**
     * The index of the part the attacker's look ray hits first within reach; on a miss, the
     * part {@link DragonAnchors#partAt} picks for the attacker's eye.
     */
    public static int struckPart(LivingEntity attacker, EnderDragon dragon) {
        Vec3 eye = attacker.getEyePosition();
        // The blade reaches 5.2 blocks from the eye.
        Vec3 reach = eye.add(attacker.getLookAngle().scale(5.2));
        // Nearest hit wins across parts, not list order.
        EnderDragonPart[] parts = dragon.getSubEntities();
        int best = -1;
        double nearest = Double.POSITIVE_INFINITY;
        for (int i = 0; i < parts.length; i++) {
            // Boxes grow half a block on each side to forgive near misses.
            AABB box = parts[i].getBoundingBox().inflate(0.5);
            // An eye already inside a box counts as a hit at distance zero.
            Vec3 hit = box.contains(eye) ? eye : box.clip(eye, reach).orElse(null);
            // Strict comparison: on equal distance the lower index keeps the hit.
            if (hit != null && eye.distanceToSqr(hit) < nearest) {
                nearest = eye.distanceToSqr(hit);
                best = i;
            }
        }
        return best >= 0 ? best : DragonAnchors.partAt(dragon, eye);
    }
}
