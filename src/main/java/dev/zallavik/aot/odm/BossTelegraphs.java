package dev.zallavik.aot.odm;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Boss ability telegraph timing and effects, based on the windups in
 * {@link MobAttacks}.
 */
public final class BossTelegraphs {
    /** Length of the dragon roar in ticks. */
    public static final int DRAGON_ROAR_TICKS = 40;
    /** Ticks between the end of the roar and the flame. */
    public static final int DRAGON_FLAME_DELAY = 10;

    /** Tick at which the dragon breath is announced, one windup before it lands. */
    public static int dragonBreathAnnounceTick() {
        // With a 20-tick windup this is 40 + 10 - 20 = 30. A windup over 50 gives a negative tick.
        return DRAGON_ROAR_TICKS + DRAGON_FLAME_DELAY
                - MobAttacks.DRAGON_BREATH.windup();
    }

    /** Tick = laser duration minus the laser's windup. */
    public static int laserAnnounceTime(int laserDuration, boolean elder) {
        // For example, duration 80 with windup 20 gives 60. The result is negative when the windup
        // exceeds the duration.
        return laserDuration - (elder ? MobAttacks.ELDER_GUARDIAN_LASER
                : MobAttacks.GUARDIAN_LASER).windup();
    }

    /** The laser attack for an elder or a regular guardian. */
    public static MobAttacks.Attack laser(boolean elder) {
        return elder ? MobAttacks.ELDER_GUARDIAN_LASER
                : MobAttacks.GUARDIAN_LASER;
    }

    /** The warden's melee range OR slam reach. */
    public static boolean wardenInReach(Mob warden, LivingEntity target) {
        // Either check alone counts. Slam reach is compared against distanceTo between the two
        // entity positions.
        return warden.isWithinMeleeAttackRange(target)
                || warden.distanceTo(target) <= MobAttacks.WARDEN_SLAM.reach();
    }

    /** Warden slam: horizontal knockback away from the warden plus a sonic boom particle. */
    public static void slam(Mob warden, LivingEntity target) {
        // Y is zeroed so the knockback stays horizontal.
        Vec3 pull = target.position().subtract(warden.position()).multiply(1.0, 0.0, 1.0);
        // A target within 0.01 horizontally of the warden, such as one directly above, gets no
        // knockback.
        if (pull.lengthSqr() > 1.0e-4) {
            // knockback pushes opposite the given x/z, so the negated offset sends the target away
            // from the warden.
            target.knockback(1.2, -pull.x, -pull.z, warden.damageSources().mobAttack(warden), 0.25f);
        }
        // Particles are sent only from a server level; the knockback runs on either side.
        if (warden.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SONIC_BOOM,
                    target.getX(), target.getY() + 0.2, target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /** Radius around the target in which the elder pulse pushes players. */
    public static final double ELDER_PULSE_RADIUS = 4.0;

    /** Elder guardian curse pulse: pushes every living player near the target
     * away from the elder, with upward lift from the vertical part of the
     * direction, then plays particles and the curse sound. Server-side only. */
    public static void elderPulse(Mob elder, LivingEntity target) {
        if (!(elder.level() instanceof ServerLevel server)) return;
        // The area is the target's box grown by the radius on every side. It is a box, not a
        // sphere, and includes the target itself if it is a living player.
        for (Player p : server.getEntitiesOfClass(Player.class,
                target.getBoundingBox().inflate(ELDER_PULSE_RADIUS), LivingEntity::isAlive)) {
            Vec3 away = p.position().subtract(elder.position());
            // A player at the elder's own position is skipped.
            if (away.lengthSqr() < 1.0e-4) continue; // no usable direction
            away = away.normalize();
            p.knockback(1.1, -away.x, -away.z, elder.damageSources().mobAttack(elder), 0.3f);
            // Only an upward direction adds lift, at most 0.3 for a straight-up direction. A
            // downward direction adds none.
            p.push(0.0, Math.max(0.0, away.y) * 0.3, 0.0);
            // Marks the player so the changed motion is synced to its client.
            p.needsSync = true;
        }
        server.sendParticles(ParticleTypes.BUBBLE_POP,
                target.getX(), target.getY() + 1.0, target.getZ(), 40, 1.5, 1.0, 1.5, 0.2);
        server.playSound(null, target.getX(), target.getY(), target.getZ(),
                SoundEvents.ELDER_GUARDIAN_CURSE, SoundSource.HOSTILE, 0.6f, 1.6f);
    }

    private BossTelegraphs() {}
}
