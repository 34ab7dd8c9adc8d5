/*
 * Client-side target lock that keeps one locked living entity, plus a titan body zone, in static
 * state shared by the tick, scroll, input and camera hooks. Each client tick, tick ends any
 * attack-pass tracking, acts on lock and auto-lock key presses, replaces a dead target when
 * auto-relock is on, and drops a target that is gone, too far or hidden too long. scroll steps
 * through titan zones or nearby mobs. Each frame, updateCamera turns the player toward aimPoint
 * unless LockCameraRules holds it back after mouse input or an attack pause.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.entity.TitanZone;
import dev.zallavik.aot.odm.TitanZones;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class OdmTargetLock {
    private static LivingEntity target;
    private static TitanZone targetZone;
    /**
     * Lock key state from the previous tick, so a press acts once however long it is held.
     */
    private static boolean held;
    /**
     * Starts true, so an auto-lock key that is already down on the first tick does not toggle the
     * setting.
     */
    private static boolean autoHeld = true;
    /**
     * Consecutive ticks the target has been out of line of sight; 20 in a row clear the lock.
     */
    private static int hidden;
    /**
     * Time of the last camera update, where 0 means none, so the next update uses a 1/60 s step
     * instead of a long gap.
     */
    private static long frame;
    private static long lastMouseInput = -1L;
    private static long cameraPauseUntil;
    private static long attackPassTrackingUntil;
    private static LivingEntity attackPassTarget;
    /**
     * Fractional scroll carried between calls, so small wheel deltas add up to whole steps.
     */
    private static double scrollRemainder;
    /**
     * List order is the order in which scrolling steps through a titan's zones.
     */
    private static final List<TitanZone> TITAN_LOCK_ZONES = List.of(
            TitanZone.NAPE, TitanZone.EYES, TitanZone.HAND_L, TitanZone.HAND_R,
            TitanZone.ARM_L, TitanZone.ARM_R, TitanZone.LEG_L, TitanZone.LEG_R);

    public static LivingEntity target() { return target; }
    public static TitanZone targetZone() { return targetZone; }

    public static Vec3 aimPoint() {
        return target instanceof TitanEntity titan && targetZone != null
                ? TitanZones.center(titan, targetZone)
                : target == null ? Vec3.ZERO : target.getBoundingBox().getCenter();
    }

    /**
     * Unlike clear, keeps frame and lastMouseInput, so camera timing and recent mouse input carry
     * over to the new target.
     */
    public static void lock(LivingEntity entity) {
        target = entity;
        targetZone = entity instanceof TitanEntity ? TitanZone.NAPE : null;
        hidden = 0;
        scrollRemainder = 0.0;
        cameraPauseUntil = 0L;
        attackPassTarget = null;
        attackPassTrackingUntil = 0L;
    }

    public static void clear() {
        target = null;
        targetZone = null;
        hidden = 0;
        frame = 0L;
        scrollRemainder = 0.0;
        cameraPauseUntil = 0L;
        lastMouseInput = -1L;
        attackPassTarget = null;
        attackPassTrackingUntil = 0L;
    }

    public static boolean visible(LocalPlayer player, LivingEntity entity) {
        // The locked target is tested at its aim point, such as a titan's chosen zone, and other
        // entities at their box centre; only block colliders block the ray.
        Vec3 point = entity == target ? aimPoint() : entity.getBoundingBox().getCenter();
        return player.level().clip(new ClipContext(player.getEyePosition(), point,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS;
    }

    public static void tick(Minecraft mc, LocalPlayer player, boolean live) {
        if (attackPassTarget != null) {
            long now = System.nanoTime();
            // Tracking ends when the lock moved on, the target died or the window ran out;
            // otherwise a close pass pauses the camera once.
            if (attackPassTarget != target || !attackPassTarget.isAlive() || now > attackPassTrackingUntil) {
                attackPassTarget = null;
                attackPassTrackingUntil = 0L;
            } else if (LockCameraRules.closeAttackPass(Math.sqrt(
                    attackPassTarget.getBoundingBox().distanceToSqr(player.getBoundingBox().getCenter())))) {
                pauseAfterAttack();
                attackPassTarget = null;
                attackPassTrackingUntil = 0L;
            }
        }

        boolean down = live && OdmKeys.held(OdmKeys.LOCK_TARGET);
        boolean auto = live && OdmKeys.held(OdmKeys.TOGGLE_AUTO_LOCK);
        if (auto && !autoHeld) {
            player.sendOverlayMessage(Component.translatable(
                    OdmAssistConfig.toggleAutoRelock()
                            ? "kiwy_aot.odm.auto_lock_on" : "kiwy_aot.odm.auto_lock_off"));
        }
        // Counts the key as held while input is not live, so a key still down when input resumes
        // does not toggle.
        autoHeld = !live || auto;

        if (target != null && target.level() == player.level()
                && (!target.isAlive() || target.isRemoved()) && OdmAssistConfig.get().autoRelock) {
            // nearest never returns a titan, so a relocked target is a mob of the killed type or a
            // hostile one, or null.
            target = nearest(player, target.getType());
            targetZone = target instanceof TitanEntity ? TitanZone.NAPE : null;
            hidden = 0;
            scrollRemainder = 0.0;
            if (target != null) player.sendOverlayMessage(Component.translatable("kiwy_aot.odm.lock_next"));
        }

        if (target != null) {
            // 6,400 is 80 squared, so a target more than 80 blocks away is dropped.
            if (target.level() != player.level() || !target.isAlive() || target.isRemoved()
                    || target.isInvisibleTo(player) || target.distanceToSqr(player) > 6_400.0) {
                clear();
            } else if (visible(player, target)) hidden = 0;
            else if (++hidden >= 20) clear();
        }

        // Only the press edge acts: with a lock it releases, without one it picks the best
        // candidate.
        if (down && !held) {
            if (target != null) {
                clear();
                player.sendOverlayMessage(Component.translatable("kiwy_aot.odm.lock_released"));
            } else {
                Candidate candidate = candidate(player);
                if (candidate != null) {
                    target = candidate.entity();
                    targetZone = candidate.zone();
                    scrollRemainder = 0.0;
                    announce(player, candidate);
                }
            }
        }
        held = !live || down;
    }

    public static void scroll(LocalPlayer player, double amount) {
        if (target == null) {
            scrollRemainder = 0.0;
            return;
        }
        if (!Double.isFinite(amount)) return;
        // For example 0.4 then 0.7 give 1.1, one forward step and 0.1 kept; -2.5 gives two
        // backward steps and -0.5 kept.
        scrollRemainder += amount;
        while (scrollRemainder >= 1.0) {
            scrollRemainder -= 1.0;
            cycle(player, 1);
        }
        while (scrollRemainder <= -1.0) {
            scrollRemainder += 1.0;
            cycle(player, -1);
        }
    }

    private static void cycle(LocalPlayer player, int direction) {
        // Titans cycle only through their unwounded zones and never switch to another entity.
        if (target instanceof TitanEntity titan) {
            TitanZone next = TargetLockSelection.next(TITAN_LOCK_ZONES, targetZone, direction,
                    zone -> !titan.isWounded(zone));
            if (next != null && next != targetZone) {
                targetZone = next;
                announce(player, new Candidate(target, next));
            }
            return;
        }

        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        double currentAngle = horizontalAngle(target, eye, look);
        List<TargetLockSelection.Angular<LivingEntity>> candidates = new ArrayList<>();
        // Candidates must be within 64 blocks, within 35 degrees of the look direction and in line
        // of sight, the same filter used for the first pick.
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(64.0), LivingEntity::isAlive)) {
            if (mob.isInvisibleTo(player)) continue;
            Vec3 offset = mob.getBoundingBox().getCenter().subtract(eye);
            double distance = offset.length();
            if (distance > 64.0 || look.dot(offset.normalize()) < Math.cos(Math.toRadians(35.0))
                    || !visibleAt(player, mob.getBoundingBox().getCenter())) continue;
            candidates.add(new TargetLockSelection.Angular<>(mob, TargetLockSelection.horizontalAngleDegrees(
                    look.x, look.z, offset.x, offset.z)));
        }

        LivingEntity next = TargetLockSelection.nextByAngle(candidates, target, currentAngle, direction);
        if (next != target && next != null) {
            target = next;
            // A titan reached by cycling gets the zone the 64-block look ray picks, not the nape.
            targetZone = next instanceof TitanEntity titan
                    ? TitanZones.lockZone(titan, eye, eye.add(look.scale(64.0))) : null;
            hidden = 0;
            announce(player, new Candidate(next, targetZone));
        }
    }

    private static double horizontalAngle(LivingEntity entity, Vec3 eye, Vec3 look) {
        Vec3 offset = entity.getBoundingBox().getCenter().subtract(eye);
        return TargetLockSelection.horizontalAngleDegrees(look.x, look.z, offset.x, offset.z);
    }

    private record Candidate(LivingEntity entity, TitanZone zone) {}

    private static Candidate candidate(LocalPlayer player) {
        Candidate best = null;
        double score = Double.MAX_VALUE;
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64.0), LivingEntity::isAlive)) {
            if (mob.isInvisibleTo(player) || !visibleAt(player, mob.getBoundingBox().getCenter())) continue;
            Vec3 offset = mob.getBoundingBox().getCenter().subtract(player.getEyePosition());
            double distance = offset.length();
            double dot = player.getLookAngle().dot(offset.normalize());
            if (dot < Math.cos(Math.toRadians(35.0)) || distance > 64.0) continue;
            // Angle dominates: near the centre 1 degree costs about as much as 1 block. A mob 10
            // degrees off at 20 blocks scores about 1.82, so one straight ahead at 60 blocks,
            // scoring 0.9, wins.
            double candidateScore = (1.0 - dot) * 100.0 + distance * 0.015;
            if (candidateScore < score) {
                score = candidateScore;
                // Strict comparison keeps the first mob found on a tie; titans always start at the
                // nape.
                best = new Candidate(mob, mob instanceof TitanEntity ? TitanZone.NAPE : null);
            }
        }
        return best;
    }

    private static void announce(LocalPlayer player, Candidate candidate) {
        MutableComponent component = candidate.entity() instanceof TitanEntity
                ? Component.translatable("kiwy_aot.odm.lock_titan",
                        candidate.zone() == null
                                ? Component.translatable(TitanZone.NAPE.lockTranslationKey())
                                : Component.translatable(candidate.zone().lockTranslationKey()))
                : Component.translatable("kiwy_aot.odm.lock_target_mob", candidate.entity().getDisplayName());
        player.sendOverlayMessage(component);
    }

    private static boolean visibleAt(LocalPlayer player, Vec3 point) {
        return player.level().clip(new ClipContext(player.getEyePosition(), point,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS;
    }

    static LivingEntity nearest(LocalPlayer player, EntityType<?> killed) {
        LivingEntity best = null;
        // Starting at 64 squared admits only mobs closer than 64 blocks, measured from entity
        // positions.
        double bestDistance = 64.0 * 64.0;
        for (Mob mob : player.level().getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(64.0),
                m -> m.isAlive()
                        && !(m instanceof TitanEntity)
                        && (m instanceof Enemy || m.getType() == killed))) {
            if (!mob.isAlive() || mob.isInvisibleTo(player) || !visible(player, mob)) continue;
            double distance = mob.distanceToSqr(player);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = mob;
            }
        }
        return best;
    }

    public static void mouseMoved() {
        // Passed to LockCameraRules.shouldCorrect so camera correction can hold off after manual
        // mouse movement.
        lastMouseInput = System.nanoTime();
    }

    public static void pauseCameraAfterLockedTargetHit(Vec3 position) {
        // The distance is from the hit position to the target's box, which is 0 when the hit lies
        // inside it.
        if (target != null && LockCameraRules.confirmedHitOnLockedTarget(
                Math.sqrt(target.getBoundingBox().distanceToSqr(position)))) {
            pauseAfterAttack();
        }
    }

    /**
     * Tracks the locked target for one second; if the player passes close to it
     * in that time, camera correction is paused.
     */
    public static void pauseCameraForAttackPass(LocalPlayer player) {
        if (target == null || !target.isAlive() || target.level() != player.level()) return;
        // tick checks this target each tick until attackPassTrackingUntil or a close pass.
        attackPassTarget = target;
        attackPassTrackingUntil = System.nanoTime() + LockCameraRules.ATTACK_PASS_WINDOW_NANOS;
    }

    private static void pauseAfterAttack() {
        cameraPauseUntil = System.nanoTime() + LockCameraRules.ATTACK_PAUSE_NANOS;
    }

    public static void updateCamera(Minecraft mc) {
        if (target == null || mc.player == null || !OdmClient.capturesInput() || mc.isPaused()
                || !mc.mouseHandler.isMouseGrabbed() || target.level() != mc.level) {
            // Resetting frame makes the first frame after a pause or lost lock use the default
            // step.
            frame = 0L;
            return;
        }
        long now = System.nanoTime();
        // A 200 ms hitch counts as 0.05 s, so the camera never jumps after a stall.
        double dt = frame == 0L ? 1.0 / 60.0 : Math.clamp((now - frame) / 1_000_000_000.0, 0.0, 0.05);
        frame = now;
        if (!LockCameraRules.shouldCorrect(now, lastMouseInput, cameraPauseUntil)) return;
        Vec3 to = aimPoint().subtract(mc.player.getEyePosition());
        // Converts to Minecraft yaw, where 0 faces +z: a target due +z gives atan2 90, minus 90,
        // so 0.
        double yaw = Math.toDegrees(Math.atan2(to.z, to.x)) - 90.0;
        double pitch = -Math.toDegrees(Math.atan2(to.y, Math.hypot(to.x, to.z)));
        // Wraps the difference into -180 to 180: aiming at 170 from -170 gives 340, then (340 +
        // 540) % 360 - 180 = -20, the short way round.
        double yawDelta = ((yaw - mc.player.getYRot()) % 360.0 + 540.0) % 360.0 - 180.0;
        if (target instanceof TitanEntity) {
            LockCameraRules.CameraStep step = LockCameraRules.titanStep(
                    yawDelta, pitch - mc.player.getXRot(), mc.player.getXRot(), dt);
            // Entity.turn scales its inputs by 0.15, so dividing makes the step apply in degrees.
            mc.player.turn(step.yaw() / 0.15, step.pitch() / 0.15);
        } else {
            LockCameraRules.CameraStep step = LockCameraRules.mobStep(
                    yawDelta, pitch - mc.player.getXRot(), mc.player.getXRot(), dt);
            mc.player.turn(step.yaw() / 0.15, step.pitch() / 0.15);
        }
    }
}
