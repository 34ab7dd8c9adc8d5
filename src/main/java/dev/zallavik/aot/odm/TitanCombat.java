package dev.zallavik.aot.odm;

import dev.zallavik.aot.ModSounds;
import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.entity.TitanRules;
import dev.zallavik.aot.entity.TitanZone;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

// Server-side resolution of blade strikes against titans. Every cut goes through
// the same zone probe → damage → wound chain; the entry points only differ in
// how they ask which zone the blade touched.
public final class TitanCombat {
    public record Strike(TitanEntity titan, TitanZone zone, Vec3 at, boolean killed) {}

    private TitanCombat() {}

    // Broad phase for every cut: living titans whose box lies within reach.
    static List<TitanEntity> near(ServerPlayer shooter, double reach) {
        // The box grows by reach plus one block so titans whose box edge is just past reach still
        // reach the zone probe; dead titans are filtered out here.
        return shooter.level().getEntitiesOfClass(
                TitanEntity.class, shooter.getBoundingBox().inflate(reach + 1.0), LivingEntity::isAlive);
    }

    // A swing along the look ray up to reach; one swing can hit several titans.
    static List<Strike> cut(ServerPlayer shooter, ServerLevel level, double reach, float damage, boolean velocityKill) {
        Vec3 eye = shooter.getEyePosition();
        // The blade tip is reach blocks along the look direction from the eyes, so this probe is a
        // straight segment rather than a cone.
        Vec3 tip = eye.add(shooter.getLookAngle().scale(reach));
        List<Strike> out = new ArrayList<>();
        for (TitanEntity titan : near(shooter, reach)) {
            // Each titan gets its own zone probe and strike; a null strike means no zone touched,
            // a blocked view, or rejected damage.
            Strike s = strike(shooter, level, titan, TitanZones.alongSegment(titan, eye, tip), damage, velocityKill);
            if (s != null) out.add(s);
        }
        return out;
    }

    // Close-quarters whirl: zones are probed around the player's center, any
    // direction counts.
    static List<Strike> spin(ServerPlayer shooter, ServerLevel level, double reach, float damage, boolean velocityKill) {
        Vec3 center = shooter.getBoundingBox().getCenter();
        List<Strike> out = new ArrayList<>();
        for (TitanEntity titan : near(shooter, reach)) {
            Strike s = strike(shooter, level, titan, TitanZones.around(titan, center, reach), damage, velocityKill);
            if (s != null) out.add(s);
        }
        return out;
    }

    // Nearest zone along the look ray, or failing that the nearest zone around
    // the player's center.
    static TitanZones.Hit aimed(ServerPlayer shooter, TitanEntity titan, double maxRange) {
        Vec3 eye = shooter.getEyePosition();
        TitanZones.Hit onRay = TitanZones.alongSegment(
                titan, eye, eye.add(shooter.getLookAngle().scale(maxRange)));
        // The fallback search uses a fixed 3.2-block margin, whatever maxRange is.
        return onRay != null ? onRay : TitanZones.around(titan, shooter.getBoundingBox().getCenter(), 3.2);
    }

    // Lock attach: -1 means free aim. Otherwise the requested zone must be
    // lock-selectable, within range of the eyes and in clear view; the server
    // rebuilds the point from its own zone data.
    static TitanZones.Hit aimed(ServerPlayer shooter, TitanEntity titan, double maxRange, int zoneOrdinal) {
        if (zoneOrdinal == -1) return aimed(shooter, titan, maxRange);
        // Only -1 means free aim; any other out-of-range ordinal yields null instead of an index
        // exception.
        if (zoneOrdinal < 0 || zoneOrdinal >= TitanZone.values().length) return null;
        TitanZone zone = TitanZone.values()[zoneOrdinal];
        if (!zone.lockSelectable()) return null;
        // The point comes from server-side bone data, so a client only chooses which zone to lock,
        // never where it is.
        TitanZones.Hit hit = TitanZones.lockHit(titan, zone);
        if (hit == null) return null;
        Vec3 eye = shooter.getEyePosition();
        // The range is measured from the eyes to the rebuilt zone center, not to the titan's box.
        if (eye.distanceTo(hit.at()) > maxRange) return null;
        if (!clearView(shooter, hit.at())) return null;
        return hit;
    }

    // One cut against one titan. A nape hit is lethal when the speed/charge rule
    // or the titan's own nape state says so; any other zone takes scaled damage
    // and is wounded.
    static Strike strike(ServerPlayer shooter, ServerLevel level, TitanEntity titan, TitanZones.Hit hit,
                         float damage, boolean velocityKill) {
        // Every path that returns null here leaves the titan untouched: no damage, wound or
        // effects.
        if (hit == null || !titan.isAlive() || !clearView(shooter, hit.at())) return null;
        DamageSource src = shooter.damageSources().playerAttack(shooter);
        // The zone multiplier scales the base damage, for example 10 × 1.5 = 15.
        float applied = damage * hit.zone().multiplier;
        if (hit.zone() == TitanZone.NAPE) {
            // Known movement is per tick, so ×20 gives blocks per second; 0.6 per tick is 12.
            double bps = shooter.getKnownMovement().length() * 20.0;
            // Non-short-circuit so cutNape() always runs.
            boolean fatal = TitanRules.napeKills(bps, velocityKill) | titan.cutNape();
            // Atomic or nothing: the overkill always lands.
            if (fatal) applied = Math.max(applied, titan.getHealth() + titan.getMaxHealth());
            // If odmHurt rejects the damage, no feedback plays and no strike is reported.
            if (!titan.odmHurt(level, src, applied)) return null;
            // Death is read after the damage lands, so the kill effects match the real outcome.
            napeFx(shooter, level, hit.at(), titan.isDeadOrDying());
            return new Strike(titan, hit.zone(), hit.at(), titan.isDeadOrDying());
        }
        if (!titan.odmHurt(level, src, applied)) return null;
        // A wound is only recorded once the damage has been accepted.
        titan.wound(hit.zone());
        // Body hits produce no particles; only the named zones get a cloud burst.
        if (hit.zone() != TitanZone.BODY)
            level.sendParticles(ParticleTypes.CLOUD, hit.at().x, hit.at().y, hit.at().z, 6, 0.2, 0.2, 0.2, 0.05);
        return new Strike(titan, hit.zone(), hit.at(), titan.isDeadOrDying());
    }

    // Nape cut feedback: particles, crit and blade sounds and an overlay message;
    // a kill gets a bigger burst and a lower crit pitch.
    private static void napeFx(ServerPlayer shooter, ServerLevel level, Vec3 at, boolean killed) {
        level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, killed ? 40 : 20, 0.4, 0.4, 0.4, 0.5);
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y, at.z, killed ? 30 : 10, 0.4, 0.4, 0.4, 0.1);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS,
                1.2f, killed ? 0.7f : 1.0f);
        level.playSound(null, at.x, at.y, at.z, ModSounds.BLADE_CUT, SoundSource.PLAYERS, 1.0f, 0.6f);
        shooter.sendOverlayMessage(Component.translatable(
                killed ? "message.kiwy_aot.titan_nape_kill" : "message.kiwy_aot.titan_nape_hit"));
    }

    // Block line of sight from the eyes to a point stopped just short of the
    // target, so the target's own surface does not count as an obstacle.
    private static boolean clearView(ServerPlayer shooter, Vec3 at) {
        Vec3 eye = shooter.getEyePosition();
        // The end point stops 0.3 blocks short along the eye-to-target line; for a target 10
        // blocks away the ray stops at 9.7.
        Vec3 stop = at.subtract(at.subtract(eye).normalize().scale(0.3));
        // Only block colliders block the view; fluids are ignored, and any block hit means no
        // view.
        return shooter.level().clip(new ClipContext(
                eye, stop, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter)).getType()
                == HitResult.Type.MISS;
    }

    // Whether a non-ODM damage source (projectile or melee) landed on the nape.
    public static boolean vanillaNape(TitanEntity titan, DamageSource source) {
        // On the client this always answers false.
        if (!(titan.level() instanceof ServerLevel)) return false;
        if (source.getDirectEntity() instanceof Projectile arrow) {
            // Test the projectile's path around its current position, one tick of
            // motion back and forward.
            Vec3 now = arrow.position();
            Vec3 motion = arrow.getDeltaMovement();
            // The segment spans two ticks of motion centered on the projectile's position, so a
            // fast arrow that has already passed the nape still counts.
            TitanZones.Hit shot = TitanZones.alongSegment(titan, now.subtract(motion), now.add(motion));
            return shot != null && shot.zone() == TitanZone.NAPE;
        }
        // For melee, the attacker is the source's entity; the probe runs 6 blocks along its look
        // direction.
        if (source.getEntity() instanceof LivingEntity attacker) {
            Vec3 eye = attacker.getEyePosition();
            TitanZones.Hit melee = TitanZones.alongSegment(
                    titan, eye, eye.add(attacker.getLookAngle().scale(6.0)));
            return melee != null && melee.zone() == TitanZone.NAPE;
        }
        // Sources with neither a projectile nor a living attacker never count as nape hits.
        return false;
    }
}
