package dev.zallavik.aot.entity;

import dev.zallavik.aot.odm.HookEntity;
import dev.zallavik.aot.odm.MobAttacks;
import dev.zallavik.aot.odm.MobTelegraphs;
import dev.zallavik.aot.odm.OdmServer;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Titan behaviour: chase, strikes, the abnormal moods, hook snatching, noise
 * reaction and leaf griefing.
 */
public final class TitanAi {
    /**
     * Rolled only for Abnormals. A Normal keeps CHARGE.
     */
    public enum Mood { CHARGE, DISTRACTED, LEAP, IDLE }

    private final TitanEntity titan;
    private Player target;
    private Vec3 lastSeen;
    private int unseenTicks, rescan, repath, cooldown, roarCooldown, hookSwipeRoll;
    /** Sound target of the current noise investigation, and ticks left to keep walking to it. */
    private int investigateTicks;
    private Vec3 noisePoint;
    /** Player just hurt us: the next strike may start even without line of sight. */
    private boolean damageResponse;
    /** Set when a player has hurt us: keeps the target through blindness and leg loss, and
     *  stops the rescan from swapping it for another player. */
    private boolean forcedAggro;
    /** Current swing, its facing and ticks left before it lands. */
    private Strike strike;
    private boolean strikeLeft;
    private int strikeLeftTicks;
    private Player strikeTarget;
    private HookEntity strikeHook;
    /** Ticks the arms keep their post-strike pose before returning to rest. */
    private int recover;

    /** What we do when no one is being chased. */
    private Mood mood = Mood.CHARGE;
    private int moodTicks;
    /** What {@link Mood#DISTRACTED} is currently walking toward. */
    private net.minecraft.world.entity.LivingEntity distraction;
    private Vec3 distractionPoint;
    /** {@link Mood#LEAP}: whether the pounce for this cycle is spent. */
    private boolean leapt;
    /** Whether the titan is inert right now (no sunlight, and for abnormals the IDLE mood). */
    private boolean lethargic;

    /**
     * HOOK_SWIPE is started only by trySnatchHook(). All others go through tryStrike() and
     * begin().
     */
    private enum Strike { SWIPE, GRAB, AIR_GRAB, STOMP, NAPE_SWAT, SHAKE, HOOK_SWIPE }

    TitanAi(TitanEntity titan) { this.titan = titan; }

    public Player target() { return target; }
    public boolean lethargic() { return lethargic; }

    public Mood mood() { return mood; }

    public boolean charging() { return strike != null; }

    public int cooldown() { return cooldown; }

    // ---------- chase ----------

    /** A player hit us: chase and swing now. */
    void reactToPlayerDamage(Player player) {
        if (!titan.canTarget(player) || titan.level() != player.level()) return;
        acquire(player, true);
        cooldown = 0;
        // These two flags must be set after acquire(), which clears both. Setting them first would
        // lose the forced response.
        damageResponse = true;
        forcedAggro = true;
        double dx = player.getX() - titan.getX();
        double dz = player.getZ() - titan.getZ();
        // Converts the math angle to Minecraft yaw, where 0 faces +Z. A player straight along +Z
        // gives atan2 = 90°, so yaw 0.
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        titan.setYRot(yaw);
        titan.yBodyRot = yaw;
        titan.yHeadRot = yaw;
    }

    /** Piled on by another Titan: accept this one's target without the roar. */
    void joinTarget(Player player) {
        // Only a titan without a target joins, so an existing chase is never overwritten. Unlike
        // acquire(), this neither roars nor calls other titans, so one call does not cascade.
        if (target != null || lethargic || titan.isBlind()) return;
        if (!titan.canTarget(player)) return;
        target = player;
        lastSeen = player.position();
        unseenTicks = 0;
        repath = 0;
        // 100 ticks is about 5 s.
        roarCooldown = TitanRules.ROAR_COOLDOWN; // no double roar for the same interaction
    }

    /** Whether the wander goal may walk this body around right now. */
    boolean allowsIdleWander() {
        return !lethargic && target == null && strike == null && !TitanGrab.isHolding(titan)
                && titan.legState() < 2 && (titan.kind() == TitanKind.NORMAL || mood != Mood.DISTRACTED);
    }

    /** Whether the look goal may turn this body's head right now. */
    boolean allowsIdleLook() { return !lethargic && strike == null; }

    /**
     * Runs once per server tick. Each branch returns early, so only one of hold, lethargy, strike,
     * noise, distraction or chase acts per tick.
     */
    void tick(ServerLevel level) {
        if (cooldown > 0) cooldown--;
        if (roarCooldown > 0) roarCooldown--;
        if (hookSwipeRoll > 0) hookSwipeRoll--;
        boolean abnormal = titan.kind() == TitanKind.ABNORMAL;
        // The mood is rolled before lethargy is computed, so a fresh IDLE roll takes effect this
        // tick.
        if (abnormal) tickMood(level);

        // Titans go inert without sunlight; an abnormal only when its mood is also IDLE.
        lethargic = abnormal ? (mood == Mood.IDLE && !titan.isSunlit()) : !titan.isSunlit();

        // Holding a player: stand still and raise the holding arm with the hold's progress.
        if (TitanGrab.isHolding(titan)) {
            titan.getNavigation().stop();
            float hp = Math.max(0f, TitanGrab.holdProgress(titan));
            // The holding arm rises from 80 at the start of the hold to 140 at full progress.
            // Negative progress is clamped to 0.
            poseArms(strikeLeft ? 80 + 60 * hp : 0, strikeLeft ? 0 : 80 + 60 * hp);
            // Standing while holding: blend both body poses back to zero.
            approachPose(0f, 0f);
            // While holding, sensing, strikes and movement are all skipped. Only the timers and
            // the mood keep running.
            return;
        }

        if (lethargic) {
            dropTarget();
            // A wind-up in progress is dropped without landing and without setting the cooldown.
            strike = null;
            titan.getNavigation().stop();
            // Sit down and relax the arms.
            approachPose(1f, 0f);
            poseArms(0, 0);
            return;
        }

        // Pose blend is driven from game state (legState/strike), not nav progress, so
        // standing still while aggro'd still shows the right pose.
        approachPose(titan.legState() >= 2 ? 0.6f : 0f,
                strike == Strike.STOMP ? 1f : (strike == Strike.SHAKE ? 0.6f : 0f));
        // While a strike winds up, target sensing is skipped, so the target cannot be dropped
        // mid-swing.
        if (strike != null) { tickStrike(level); return; }
        if (recover > 0) recover--;
        if (recover == 0) poseArms(0, 0);

        senseTarget(level);
        trySnatchHook(level);
        // trySnatchHook() may have started a hook swipe — act on it this tick instead of
        // running off to follow noise or wander.
        if (strike != null) { tickStrike(level); return; }
        // Noise is followed only when there is no target. While it holds, the distracted mood and
        // griefing wait.
        if (target == null && tickNoise(level)) return;

        if (abnormal && mood == Mood.DISTRACTED) { tickDistracted(level); return; }

        if (target == null) return;

        Vec3 goal = canSee(target) ? target.position() : lastSeen;
        // A leap replaces the walk for the cycle: one pounce on the stored point, then walking resumes.
        if (abnormal && mood == Mood.LEAP && !leapt && titan.onGround() && titan.legState() == 0) {
            leap(goal);
        } else {
            // A Normal sprints only at near range; an Abnormal in the CHARGE mood always runs.
            double dist = target.position().distanceTo(titan.position());
            // Speed factors: 2.0 for a charging Abnormal, 1.4 for a Normal within 20 blocks,
            // otherwise 1.0. speed() halves them at legState 1.
            double speed = abnormal && mood == Mood.CHARGE ? TitanRules.ABNORMAL_RUN : (!abnormal && dist <= TitanRules.RUN_RANGE ? TitanRules.NORMAL_RUN : 1.0);
            move(goal, speed);
        }
        titan.getLookControl().setLookAt(target, abnormal ? 32 : 25, 25);
        // After being hurt, the titan may strike back even without line of sight.
        if (cooldown == 0 && (canSee(target) || damageResponse)) {
            tryStrike(level, target);
            // Only a strike that actually started consumes the response; otherwise it retries.
            if (strike != null) damageResponse = false;
        }
        if (titan.isGriefing(level)) grief(level);
    }

    /**
     * Validates the target and updates its last seen point. Every 20 ticks it switches to the
     * nearest visible player within 64 blocks, unless forcedAggro is set.
     */
    private void senseTarget(ServerLevel level) {
        // A blinded Titan gives up its target and stops acquiring new ones.
        // forcedAggro (a player just hit it) bypasses the guard so the fight continues.
        if (titan.isBlind() && !forcedAggro) { dropTarget(); return; }
        if (target != null && (!target.isAlive() || !titan.canTarget(target) || target.level() != titan.level())) dropTarget();

        if (target != null) {
            if (canSee(target)) { lastSeen = target.position(); unseenTicks = 0; }
            else if (++unseenTicks > TitanRules.LOSE_INTEREST_TICKS) dropTarget(); // ~30 s out of sight → give up
        }

        if (forcedAggro) return; // already angered; never swap this Titan's mark
        // rescan starts at 0, so the first call scans. After that it scans once every 20 ticks.
        if (--rescan > 0) return;
        rescan = TitanRules.RESCAN_TICKS;
        Player nearest = level.players().stream()
                .filter(p -> p.distanceToSqr(titan) <= TitanRules.DETECT_RANGE * TitanRules.DETECT_RANGE)
                .filter(titan::canTarget)
                .filter(this::canSee)
                .min(Comparator.comparingDouble(p -> p.distanceToSqr(titan)))
                .orElse(null);
        // Switching to a nearer visible player roars (subject to the cooldown) and calls other
        // titans again.
        if (nearest != null && nearest != target) acquire(nearest, true);
    }

    private void acquire(Player player, boolean roar) {
        target = player;
        lastSeen = player.position();
        unseenTicks = 0;
        repath = 0;
        damageResponse = false; // a new target is chased through the normal wind-up
        forcedAggro = false;
        if (!roar) return;
        if (roarCooldown == 0) {
            titan.playRoar(0.6f);
            roarCooldown = TitanRules.ROAR_COOLDOWN;
        }
        // Call nearby Titans onto the same player.
        AABB hearing = titan.getBoundingBox().inflate(TitanRules.PACK_RANGE);
        // The inflated box is a cube whose corners reach about 83 blocks. The distance filter
        // trims it to a 48-block sphere.
        for (TitanEntity other :
                titan.level().getEntitiesOfClass(TitanEntity.class, hearing,
                        t -> t != titan && t.isAlive() && t.position().distanceToSqr(titan.position()) <= TitanRules.PACK_RANGE * TitanRules.PACK_RANGE)) {
            other.ai().joinTarget(player);
        }
    }

    private boolean canSee(Player player) {
        return titan.getSensing().hasLineOfSight(player);
    }

    // ---------- gear-sound investigation ----------

    /** Keep walking to the last loud player we heard, until we stop hearing or give up. */
    private boolean tickNoise(ServerLevel level) {
        if (investigateTicks > 0) investigateTicks--;
        Player heard = level.players().stream()
                .filter(p -> p.distanceToSqr(titan) <= TitanRules.ODM_NOISE_RANGE * TitanRules.ODM_NOISE_RANGE)
                .filter(p -> p instanceof ServerPlayer sp && OdmServer.makesTitanNoise(sp))
                .min(Comparator.comparingDouble(p -> p.distanceToSqr(titan)))
                .orElse(null);
        if (heard != null) {
            noisePoint = heard.position();
            investigateTicks = 600; // ~30 s without sound cancels the errand
        }
        // An expired timer leaves noisePoint set but unused until a new sound refreshes it.
        if (investigateTicks <= 0 || noisePoint == null) return false;
        move(noisePoint, 1.0);
        titan.getLookControl().setLookAt(noisePoint.x, noisePoint.y, noisePoint.z, 25, 25);
        return true; // the errand holds other behaviour (griefing included) for its duration
    }

    private void dropTarget() {
        // Abandoning a target resumes idle wandering, which owns the navigation — cut the in-flight
        // path so a stale chase route can't carry the Titan off.
        if (target != null) titan.getNavigation().stop();
        target = null;
        lastSeen = null;
        unseenTicks = 0;
        damageResponse = false;
        forcedAggro = false;
    }

    // ---------- movement ----------

    /** A titan with one damaged leg moves at half pace. */
    private double speed(double factor) {
        if (titan.legState() == 1) factor *= TitanRules.LAME_FACTOR;
        return TitanRules.walkSpeed(titan.meters(), factor);
    }

    private void move(Vec3 point, double factor) {
        if (point == null) return;
        // At legState 2 or more the titan stays put, unless a player has hurt it.
        if (titan.legState() >= 2 && !forcedAggro) { titan.getNavigation().stop(); return; }
        // Stop distance is 60% of reach plus half the body width. It is measured horizontally, so
        // a height difference alone never keeps the titan walking.
        double near = TitanRules.reach(titan.meters()) * 0.6 + titan.getBbWidth() * 0.5;
        if (titan.position().multiply(1, 0, 1).distanceToSqr(point.multiply(1, 0, 1)) < near * near) {
            titan.getNavigation().stop();
            return;
        }
        // Repaths at most every 10 ticks, or sooner once the current path is finished.
        if (--repath > 0 && !titan.getNavigation().isDone()) return;
        repath = TitanRules.REPATH_TICKS;
        double speed = speed(factor);
        // moveTo() returns false when pathfinding fails; fall back to steering straight
        // at the point and let collision do the walking.
        if (!titan.getNavigation().moveTo(point.x, point.y, point.z, speed)) {
            titan.getMoveControl().setWantedPosition(point.x, point.y, point.z, speed);
        }
    }

    // ---------- normal/abnormal abilities ----------

    /** One pounce toward the stored point; the push is size-scaled. */
    private void leap(Vec3 point) {
        if (point == null) return;
        Vec3 toward = point.subtract(titan.position()).multiply(1, 0, 1);
        // Under 0.01 blocks horizontally there is no direction to pounce. leapt stays false, so
        // the leap is retried on a later tick.
        if (toward.lengthSqr() < 1.0e-4) return;
        float m = titan.meters();
        titan.getNavigation().stop();
        titan.setDeltaMovement(toward.normalize().scale(TitanRules.leapForward(m))
                .add(0, TitanRules.leapUp(m), 0));
        titan.needsSync = true; // send the server-side impulse to clients
        leapt = true;
        titan.playRoar(0.8f);
    }

    /** Roll the next mood when the timer runs out; without sunlight there is a 50% chance of IDLE. */
    private void tickMood(ServerLevel level) {
        // moodTicks starts at 0, so the first tick rolls a mood.
        if (--moodTicks > 0) return;
        Mood roll = titan.pickAbnormalMood(titan.getRandom());
        // Only without sunlight: a 50% chance replaces the roll with IDLE.
        if (!titan.isSunlit() && titan.getRandom().nextDouble() >= TitanRules.ABNORMAL_NIGHT_ACTIVE) {
            roll = Mood.IDLE;
        }
        mood = roll;
        // 50 to 119 ticks, about 2.5 to 6 s.
        moodTicks = TitanRules.MOOD_MIN_TICKS + titan.getRandom().nextInt(TitanRules.MOOD_EXTRA_TICKS);
        leapt = false;
        distraction = null;
        distractionPoint = null;
        repath = 0;
        if (mood == Mood.DISTRACTED) pickDistraction(level);
    }

    /** A living thing nearby to drift toward, or — failing that — a random point nearby. */
    private void pickDistraction(ServerLevel level) {
        List<LivingEntity> nearby = level.getEntitiesOfClass(LivingEntity.class,
                titan.getBoundingBox().inflate(TitanRules.DISTRACTION_RANGE),
                e -> e != titan && e.isAlive() && !(e instanceof Player));
        if (!nearby.isEmpty()) {
            distraction = nearby.get(titan.getRandom().nextInt(nearby.size()));
            return;
        }
        double angle = titan.getRandom().nextDouble() * Math.PI * 2.0;
        // The point is 8 to 24 blocks away, at the titan's own height.
        double dist = 8.0 + titan.getRandom().nextDouble() * 16.0;
        distractionPoint = titan.position().add(Math.cos(angle) * dist, 0, Math.sin(angle) * dist);
    }

    /** Walk over to the distraction, breaking leaves on the way. */
    private void tickDistracted(ServerLevel level) {
        // When an entity was picked, distractionPoint stays null. Once that entity dies the titan
        // stands still until the next mood roll.
        Vec3 point = (distraction != null && distraction.isAlive()) ? distraction.position() : distractionPoint;
        if (point == null) return;
        move(point, TitanRules.ABNORMAL_WANDER);
        if (distraction != null) titan.getLookControl().setLookAt(distraction, 30, 20);
        if (titan.isGriefing(level)) grief(level);
    }

    // ---------- combat ----------

    void tryStrike(ServerLevel level, Player player) {
        // Starts at most one strike, checked in priority order: shake, nape swat, stomp, then grab
        // or swipe. Nothing starts when the player is out of reach.
        float m = titan.meters();
        double body = titan.getBbWidth() * 0.5;
        double dx = player.getX() - titan.getX();
        double dz = player.getZ() - titan.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double dy = player.getY() - titan.getY();
        boolean inAir = !player.onGround();
        boolean left = sideOf(player);
        // The hook stuck in our body, if it belongs to this player.
        HookEntity bodyHook = OdmServer.hookOn(titan);
        // Counts only when the hook in our body belongs to this player. Another player's hook does
        // not trigger the shake.
        HookEntity anyHook = (player instanceof ServerPlayer sp
                && bodyHook != null
                && bodyHook.ownerId() == sp.getId()) ? bodyHook : null;

        // On top of the head, or hooked into us within reach: shake it off.
        boolean overHead = dy > titan.getBbHeight() * 0.65
                && horizontal <= TitanRules.footRadius(m) + body;
        // Checked before the height filter below, so a player on the head or a hooked player is
        // answered even outside the normal height window. The shake takes priority over the nape
        // swat.
        if (horizontal <= TitanRules.reach(m) + body
                && (anyHook != null || (overHead && dy <= titan.getBbHeight() + TitanRules.reach(m)))) {
            begin(level, Strike.SHAKE, left, player);
            return;
        }

        // Behind the nape: swat backwards.
        if (horizontal <= TitanRules.reach(m) + body
                && behind(player) && dy >= -2 && dy <= titan.getBbHeight() + TitanRules.reach(m)) {
            begin(level, Strike.NAPE_SWAT, left, player);
            return;
        }

        // Only touch targets on roughly our level; an airborne one may be a reach higher.
        if (dy < -2.0 || dy > titan.getBbHeight() + (inAir ? TitanRules.reach(m) : 0.0)) return;

        // Foot stomp covers what is right at our feet.
        if (horizontal <= TitanRules.footRadius(m) + body && dy < 0.25 * m && titan.legState() == 0) {
            begin(level, Strike.STOMP, left, player);
            return;
        }
        if (horizontal <= TitanRules.reach(m) + body) {
            boolean alsoGrab = titan.canGrab(left) && player instanceof ServerPlayer
                    && !TitanGrab.isGrabbed(player);
            // Grab chance is 60% against an airborne target and 35% on the ground. Otherwise the
            // swing is a swipe.
            boolean grab = alsoGrab && titan.getRandom().nextDouble() < (inAir ? TitanRules.AIR_GRAB_CHANCE : TitanRules.GRAB_CHANCE);
            if (inAir) begin(level, grab ? Strike.AIR_GRAB : Strike.SWIPE, left, player);
            else begin(level, grab ? Strike.GRAB : Strike.SWIPE, left, player);
        }
    }

    /** Animation id of the swing being wound up, null when idle. */
    String chargingAttack() { return strike == null ? null : attackOf(strike).anim(); }

    /** Whether the player is behind our body. */
    private boolean behind(Player player) {
        double yaw = Math.toRadians(titan.yBodyRot);
        // Forward vector for Minecraft yaw: yaw 0 gives +Z, and yaw 90 gives -X.
        Vec3 heading = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
        Vec3 to = player.position().subtract(titan.position()).multiply(1, 0, 1);
        // Behind means more than about 98.6° off the facing, since cos 98.6° ≈ -0.15. A player
        // less than 0.01 block away horizontally never counts.
        return to.lengthSqr() > 1.0e-4 && heading.dot(to) < -0.15 * to.length();
    }

    // ---------- hook snatching ----------

    /** Sometimes swipe at the owner of a hook stuck in our body. */
    private void trySnatchHook(ServerLevel level) {
        if (strike != null || hookSwipeRoll > 0) return;
        // About a 15% chance per second.
        if (titan.getRandom().nextDouble() >= 1.0 - Math.pow(0.85, 0.05)) return;
        HookEntity hook = OdmServer.hookOn(titan);
        // The hook's owner must resolve to a player in this level.
        if (hook == null || !(level.getEntity(hook.ownerId()) instanceof ServerPlayer swinger)) return;
        strike = Strike.HOOK_SWIPE;
        strikeHook = hook;
        strikeTarget = swinger;
        strikeLeft = sideOf(swinger);
        // The hook swipe uses a fixed 10-tick wind-up.
        strikeLeftTicks = TitanRules.HOOK_SWIPE_WINDUP;
        titan.getNavigation().stop();
        MobTelegraphs.announce(titan, TitanRules.HOOK_SWIPE);
        level.playSound(null, titan.getX(), titan.getY() + titan.getBbHeight() * 0.6, titan.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 1.5f, 0.55f);
        // Blocks another snatch roll for 20 ticks.
        hookSwipeRoll = TitanRules.HOOK_SWIPE_ROLL_TICKS;
    }

    /** Which arm reaches {@code player}. Derived from the horizontal offset to the target, so
     *  the strike animation points at them on every diagonal — not only dead left / right. */
    private boolean sideOf(Player player) {
        double yaw = Math.toRadians(titan.yBodyRot);
        // Points to the titan's left: at yaw 0 it faces +Z and this vector points to +X. A target
        // dead ahead or dead behind counts as left.
        Vec3 leftward = new Vec3(Math.cos(yaw), 0, Math.sin(yaw));
        return player.position().subtract(titan.position()).dot(leftward) >= 0;
    }

    private void begin(ServerLevel level, Strike strike, boolean left, Player player) {
        this.strike = strike;
        strikeLeft = left;
        strikeTarget = player;
        strikeLeftTicks = attackOf(strike).windup();
        titan.getNavigation().stop(); // don't creep through the wind-up
        MobTelegraphs.announce(titan, attackOf(strike));
        level.playSound(null, titan.getX(), titan.getY() + titan.getBbHeight() * 0.6, titan.getZ(),
                SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 2.0f, 0.45f);
    }

    /** The shared catalogue entry for a locally driven strike kind. */
    private static MobAttacks.Attack attackOf(Strike strike) {
        return switch (strike) {
            case SWIPE -> TitanRules.SWIPE;
            case GRAB -> TitanRules.GRAB;
            case AIR_GRAB -> TitanRules.AIR_GRAB;
            case STOMP -> TitanRules.STOMP;
            case NAPE_SWAT -> TitanRules.NAPE_SWAT;
            case SHAKE -> TitanRules.SHAKE;
            case HOOK_SWIPE -> TitanRules.HOOK_SWIPE;
        };
    }

    private void tickStrike(ServerLevel level) {
        titan.getNavigation().stop();
        if (strikeTarget != null && strike != Strike.NAPE_SWAT) {
            // Track the target during the wind-up. The swat keeps its facing: it hits behind.
            titan.getLookControl().setLookAt(strikeTarget, 10, 20);
        }

        // Wind-up: the arm rises from rest to the full pose over the windup.
        float cap;
        // Starts at 0 on the first wind-up tick. For example, a windup of 20 with 10 ticks left
        // gives 0.5.
        float charge = 1f - strikeLeftTicks / (float) attackOf(strike).windup();
        cap = switch (strike) {
            case SWIPE -> 150 * charge;      // up over the head
            case GRAB -> 80 * charge;        // reaching out
            case AIR_GRAB -> 100 * charge;   // up toward the aerial
            case STOMP -> 0;                 // no arm pose
            case NAPE_SWAT -> -145 * charge; // arm back over the shoulder (behind the body)
            case SHAKE -> 105 * charge;      // hand rising to the scalp
            case HOOK_SWIPE -> 145 * charge; // up-and-out to catch the swinger
        };
        // The shake raises both arms, with the right one mirrored at 65%: cap 105 gives left 105
        // and right -68.25. Every other strike raises only the striking arm.
        poseArms(strike == Strike.SHAKE ? cap : (strikeLeft ? cap : 0),
                 strike == Strike.SHAKE ? -cap * 0.65f : (strikeLeft ? 0 : cap));
        // Runs before the decrement, so the cue appears 8 ticks before landing. A strike whose
        // wind-up starts below 8 ticks never shows it.
        if (strikeLeftTicks == MobTelegraphs.CUE_BEFORE) cueParticles(level); // a telegraph shortly before the strike lands

        // The strike lands on the tick the counter reaches zero. Until then tick() returns right
        // after this call and skips all other behaviour.
        if (--strikeLeftTicks > 0) return;
        Strike landed = strike;
        // Cleared before resolving, so charging() turns false and the next tick returns to normal
        // behaviour. The cooldown then blocks another swing.
        strike = null;
        // In ticks: 18 is 0.9 s and 30 is 1.5 s at 20 ticks per second.
        cooldown = titan.kind() == TitanKind.ABNORMAL ? TitanRules.COOLDOWN_ABNORMAL : TitanRules.COOLDOWN_NORMAL; // abnormals recover faster
        recover = 6;

        Player victim = strikeTarget;
        strikeTarget = null;
        HookEntity snatch = strikeHook;
        strikeHook = null;

        switch (landed) {
            case SWIPE -> {
                poseArms(strikeLeft ? 30 : 0, strikeLeft ? 0 : 30);
                if (victim != null && inReach(victim, TitanRules.reach(titan.meters()))) swipe(level, victim);
            }
            case GRAB -> {
                if (victim instanceof ServerPlayer sp && titan.canGrab(strikeLeft)
                        && inReach(victim, TitanRules.reach(titan.meters()))) {
                    TitanGrab.start(titan, sp, strikeLeft);
                    // A successful grab keeps no post-strike pose, so the arms drop to rest as
                    // soon as the hold ends.
                    recover = 0;
                }
            }
            case AIR_GRAB -> { // may also reach above the body
                if (victim instanceof ServerPlayer sp && titan.canGrab(strikeLeft)
                        && inReach(victim, TitanRules.reach(titan.meters()), true)) {
                    TitanGrab.start(titan, sp, strikeLeft);
                    recover = 0;
                }
            }
            case STOMP -> stomp(level);
            case NAPE_SWAT, SHAKE -> {
                if (victim != null
                        && inReach(victim, TitanRules.reach(titan.meters()) * 1.35, true)) {
                    defense(level, victim, landed == Strike.SHAKE);
                }
            }
            case HOOK_SWIPE -> { // cut the rope and knock the swinger away
                // The shove follows only when the rope was actually cut.
                if (snatch != null && OdmServer.cutHook(snatch) && victim != null) {
                    Vec3 away = victim.position().subtract(titan.position()).multiply(1, 0, 1);
                    if (away.lengthSqr() > 1.0e-4) {
                        // Knockback pushes against the direction it is given, so passing the
                        // negated offset drives the victim away from the titan.
                        victim.knockback(TitanRules.HOOK_SWIPE_KNOCKBACK, -away.x, -away.z,
                                titan.damageSources().mobAttack(titan), 0.2f);
                    }
                }
            }
        }
    }

    /** A strike connects if the victim is within arm's reach of our body. */
    private boolean inReach(Player player, double reach) {
        return inReach(player, reach, false);
    }

    /**
     * The vertical window a strike reaches through: from 2 blocks below up to the top of the body.
     * {@code aboveToo} lets it reach up by {@code reach} more.
     */
    private boolean inReach(Player player, double reach, boolean aboveToo) {
        if (!player.isAlive() || player.isSpectator()) return false;
        double body = titan.getBbWidth() * 0.5;
        Vec3 to = player.position().subtract(titan.position());
        double dy = to.y;
        return to.horizontalDistance() <= reach + body && dy >= -2 && dy <= titan.getBbHeight() + (aboveToo ? reach : 0);
    }

    /** Nape swat or shake: reduced damage, a shove away, and the victim's hooks dropped. */
    private void defense(ServerLevel level, Player victim, boolean shake) {
        victim.hurtServer(level, titan.damageSources().mobAttack(titan),
                TitanRules.swipeDamage(titan.meters()) * TitanRules.DEFENSE_DAMAGE_FACTOR);
        Vec3 away = victim.position().subtract(titan.position()).multiply(1, 0, 1);
        if (away.lengthSqr() > 1.0e-4) {
            victim.knockback(shake ? 1.35 : 1.0, -away.x, -away.z,
                    titan.damageSources().mobAttack(titan), 0.45f);
        }
        victim.push(0, 0.45, 0);
        // Send the server-side push to the client.
        victim.needsSync = true;
        if (victim instanceof ServerPlayer sp) OdmServer.dropHooks(sp);
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 1.5f, shake ? 0.45f : 0.65f);
    }

    private void swipe(ServerLevel level, Player victim) {
        // Knockback follows only a hit that took effect. The sound plays either way.
        if (victim.hurtServer(level, titan.damageSources().mobAttack(titan), TitanRules.swipeDamage(titan.meters()))) {
            Vec3 away = victim.position().subtract(titan.position()).multiply(1, 0, 1);
            if (away.lengthSqr() > 1.0e-4) {
                away = away.normalize();
                victim.knockback(TitanRules.SWIPE_KNOCKBACK, -away.x, -away.z,
                        titan.damageSources().mobAttack(titan), 0.3f);
                // A small upward nudge so the hit lifts the player.
                victim.push(0, 0.35, 0);
                // Send the server-side push to the client.
                victim.needsSync = true;
            }
        }
        level.playSound(null, victim.getX(), victim.getY(), victim.getZ(),
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.HOSTILE, 1.5f, 0.5f);
    }

    private void stomp(ServerLevel level) {
        float m = titan.meters();
        double footRadius = TitanRules.footRadius(m) + titan.getBbWidth() * 0.5;
        Vec3 centre = titan.position();
        // The box is only 1 block taller and deeper than the body. The loop then trims it to a
        // horizontal circle.
        AABB box = titan.getBoundingBox().inflate(footRadius, 1.0, footRadius);
        for (Player victim : level.getEntitiesOfClass(Player.class, box, p -> p.isAlive() && !p.isSpectator())) {
            Vec3 from = victim.position().subtract(centre);
            // Skips anyone above a quarter of the titan's size. Players below the feet but inside
            // the box are still hit.
            if (from.horizontalDistance() > footRadius || from.y > 0.25 * m) continue; // only players near foot level
            if (victim.hurtServer(level, titan.damageSources().mobAttack(titan), TitanRules.stompDamage(m))) {
                Vec3 away = from.multiply(1, 0, 1);
                if (away.lengthSqr() > 1.0e-4) {
                    away = away.normalize();
                    victim.knockback(1.0, -away.x, -away.z, titan.damageSources().mobAttack(titan), 0.3f);
                }
                victim.push(0, 0.5, 0);
                victim.needsSync = true; // send the server-side push to the client
            }
        }
        level.sendParticles(ParticleTypes.EXPLOSION, centre.x, centre.y + 0.2, centre.z, 3,
                footRadius * 0.4, 0.1, footRadius * 0.4, 0);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 1.2f, 0.5f);
    }

    /** Telegraph wind-up: a puff just above the feet for the stomp, at the nape for the swat, at the hand otherwise. */
    private void cueParticles(ServerLevel level) {
        Vec3 at;
        if (strike == Strike.STOMP) {
            at = titan.position().add(0, 0.6, 0);
        } else if (strike == Strike.NAPE_SWAT) {
            // Puff at the back-of-neck zone — where the swat actually lands — not the head.
            double yaw = Math.toRadians(titan.yBodyRot);
            // The opposite of the facing vector, so the puff sits behind the neck.
            Vec3 back = new Vec3(Math.sin(yaw), 0, -Math.cos(yaw));
            at = titan.position().add(back.scale(titan.meters() * 0.22)).add(0, titan.meters() * 0.82, 0);
        } else {
            at = TitanGrab.handPosition(titan, strikeLeft, 0).add(0, titan.meters() * 0.15, 0);
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 12, 0.6, 0.6, 0.6, 0.1);
    }

    // ---------- animation driving ----------

    /** Sets the two arms' raise angles. */
    private void poseArms(float leftAim, float rightAim) {
        titan.setArmPose(leftAim, rightAim);
    }

    /** Slews both body poses toward their targets. */
    private void approachPose(float sitTarget, float stompTarget) {
        // Sit moves 0.08 per tick (0 to 1 in 13 ticks), stomp 0.15 per tick (7 ticks).
        titan.setSitPose(Mth.approach(titan.sitPose(), sitTarget, TitanRules.POSE_RATE),
                Mth.approach(titan.stompPose(), stompTarget, 0.15f));
    }

    // ---------- griefing ----------

    /** Break leaves in the path while moving: every 5 ticks, at most 24 at a time. */
    private void grief(ServerLevel level) {
        // Runs every 5th tick, and only while moving faster than 0.01 blocks per tick
        // horizontally.
        if (titan.tickCount % 5 != 0 || titan.getDeltaMovement().horizontalDistanceSqr() < 1.0e-4) return;
        AABB path = titan.getBoundingBox().inflate(0.5, 0.0, 0.5);
        int budget = 24;
        // The scan starts one block up, so leaves at foot level are left standing.
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(path.minX, path.minY + 1, path.minZ),
                BlockPos.containing(path.maxX, path.maxY, path.maxZ))) {
            // Only leaves use up the budget. The loop still visits every block after the budget is
            // spent.
            if (level.getBlockState(pos).is(BlockTags.LEAVES) && budget-- > 0) {
                level.destroyBlock(pos, false, titan); // no drops
            }
        }
    }
}
