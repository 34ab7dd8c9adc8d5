package dev.zallavik.aot.odm;

import dev.zallavik.aot.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.phys.Vec3;

/** The End dragon's gust. While any of its crystals still stand, the dragon
 * periodically winds up and releases a cone of wind at the nearest airborne
 * ODM user, shoving every player caught inside the cone.
 *
 * <p>Players outside the cone are untouched. A player who raised their grip
 * within the parry window and faces the dragon parries the gust instead of
 * taking the shove. */
public final class EndFight {
    /**
     * Holds the gust's windup ticks and its reach; the cone test and targeting both read reach
     * from here.
     */
    public static final MobAttacks.Attack DRAGON_GUST = new MobAttacks.Attack("dragon_gust", 20, 1, 40.0, MobAttacks.Effect.KNOCKBACK);
    /**
     * Together with GUST_MAX_INTERVAL, bounds the cooldown between gusts, both ends inclusive.
     */
    public static final int GUST_MIN_INTERVAL = 160;
    public static final int GUST_MAX_INTERVAL = 280;
    /** Gust retry delay while no one is in range, so the next cloud doesn't come a cooldown later. */
    static final int GUST_RETRY_TICKS = 20;
    public static final double GUST_CONE_DEGREES = 30.0;
    /**
     * Cosine of the half-angle. A 30° cone has a 15° half-angle, so a point is inside when the
     * cosine against the axis is at least about 0.966.
     */
    private static final double GUST_CONE_COS = Math.cos(Math.toRadians(GUST_CONE_DEGREES / 2.0));
    /** Knockback impulse along the wind. */
    public static final double GUST_IMPULSE = 1.2;

    /**
     * Cloud puffs are placed every 1.5 blocks, starting 3 blocks out from the dragon's centre and
     * ending at reach.
     */
    private static final double CLOUD_STEP = 1.5;
    private static final double CLOUD_START = 3.0;

    private EndFight() {}

    /** Per-dragon gust windup and interval, keyed by dragon UUID. */
    private static final Map<UUID, Gust> GUSTS = new HashMap<>();

    private static final class Gust {
        /**
         * -1 means no interval has been rolled yet. It is rolled on the first cooldown tick, so a
         * fresh dragon waits a full interval before its first gust.
         */
        int cooldown = -1;
        /**
         * -1 means not winding up. While it is 0 or more, aim holds the point captured at windup
         * start.
         */
        int windup = -1;
        Vec3 aim;
    }

    public static void register() {
        // The map is static and outlives a server. Clearing it on stop keeps dragon state from
        // carrying into the next server started in the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> GUSTS.clear());
    }

    /**
     * Whether a grip in use for {@code ticksUsing} ticks still parries: only
     * within its first 8 ticks.
     */
    public static boolean parryWindow(boolean usingGrip, int ticksUsing) {
        // The bound is inclusive, so ticks 0 through 8 parry.
        return usingGrip && ticksUsing <= OdmRules.PARRY_TICKS;
    }

    /** Is {@code point} inside the gust: within {@link MobAttacks.Attack#reach()}
     * of {@code origin} and within {@link #GUST_CONE_DEGREES} of the blow axis. */
    public static boolean inGustCone(Vec3 origin, Vec3 axis, Vec3 point) {
        Vec3 to = point.subtract(origin);
        double distance = to.length();
        if (distance > DRAGON_GUST.reach()) {
            return false;
        }
        // A player dead on the origin is hit either way; no axis to measure the cone against.
        return distance < 1.0e-4 || to.scale(1.0 / distance).dot(axis.normalize()) >= GUST_CONE_COS;
    }

    /** The gust interval, randomized so it isn't metronomic. */
    static int nextInterval(RandomSource random) {
        // nextInt's bound is exclusive, hence the +1. nextInt(121) gives 0..120, so the interval
        // is 160..280.
        return GUST_MIN_INTERVAL + random.nextInt(GUST_MAX_INTERVAL - GUST_MIN_INTERVAL + 1);
    }

    /** Drive the gust on an End dragon: count down, wind up at a target, then release. */
    public static void tickDragon(EnderDragon dragon) {
        // Gust state only advances on the server.
        if (!(dragon.level() instanceof ServerLevel level)) {
            return;
        }
        EnderDragonFight fight = dragon.getDragonFight();
        if (!dragon.isAlive() || fight == null || fight.aliveCrystals() <= 0) {
            // Crystals all broken (or no fight): no more wind.
            GUSTS.remove(dragon.getUUID());
            return;
        }
        Gust gust = GUSTS.computeIfAbsent(dragon.getUUID(), uuid -> new Gust());
        if (gust.windup >= 0) {
            // The release lands on the tick the windup reaches 0. That is windup() ticks after the
            // announce, counting from the tick after it.
            if (--gust.windup > 0) {
                return;
            }
            gust.windup = -1;
            // The aim was fixed at windup start, so a target who moves during the windup can leave
            // the cone. The origin is the dragon's position at release. Every player in the level
            // is passed, and the cone test filters them.
            release(level, origin(dragon), gust.aim.subtract(origin(dragon)), level.players());
            gust.aim = null;
            gust.cooldown = nextInterval(dragon.getRandom());
            return;
        }
        if (gust.cooldown < 0) {
            gust.cooldown = nextInterval(dragon.getRandom());
        }
        if (gust.cooldown > 0) {
            gust.cooldown--;
            return;
        }
        EnderDragonPhase<?> phase = dragon.getPhaseManager().getCurrentPhase().getPhase();
        // Gusts start only while the dragon circles or strafes.
        ServerPlayer target = phase == EnderDragonPhase.HOLDING_PATTERN || phase == EnderDragonPhase.STRAFE_PLAYER
                ? target(level, origin(dragon)) : null;
        if (target == null) {
            // Wrong phase or no one close: retry soon, not after a full cooldown.
            gust.cooldown = GUST_RETRY_TICKS;
            return;
        }
        gust.aim = target.getBoundingBox().getCenter();
        gust.windup = DRAGON_GUST.windup();
        MobTelegraphs.announce(dragon, DRAGON_GUST);
        level.playSound(null, dragon.getX(), dragon.getY(), dragon.getZ(), SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.HOSTILE, 2.0f, 1.3f);
    }

    /** The nearest living, airborne, non-creative player with active ODM gear
     * within the gust's reach. */
    private static ServerPlayer target(ServerLevel level, Vec3 origin) {
        ServerPlayer best = null;
        // Starting the best distance at reach squared keeps anyone beyond reach out. With <=, a
        // tie goes to the later player in the list.
        double bestDistance = DRAGON_GUST.reach() * DRAGON_GUST.reach();
        for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator() || player.isCreative() || player.onGround()
                    || !OdmServer.isActive(player)) {
                continue;
            }
            double distance = player.getBoundingBox().getCenter().distanceToSqr(origin);
            if (distance <= bestDistance) {
                best = player;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static Vec3 origin(EnderDragon dragon) {
        return dragon.getBoundingBox().getCenter();
    }

    /**
     * Release the gust: cloud trail along {@code axis}, wind burst, and the
     * shove for every player inside the cone.
     * @return how many players were caught by it
     */
    static int release(ServerLevel level, Vec3 origin, Vec3 axis, Iterable<ServerPlayer> players) {
        // An aim at the dragon's own centre gives no direction. The gust then does nothing, with
        // no particles or sound, and returns 0.
        if (axis.lengthSqr() < 1.0e-6) {
            return 0;
        }
        Vec3 dir = axis.normalize();
        double reach = DRAGON_GUST.reach();
        for (double d = CLOUD_START; d <= reach; d += CLOUD_STEP) {
            Vec3 at = origin.add(dir.scale(d));
            // The cone reads in the cloud itself: billow radius opens with the range.
            double spread = 0.2 + d * Math.tan(Math.toRadians(GUST_CONE_DEGREES / 2.0)) * 0.35;
            // A count of 0 makes the server send one particle whose offsets are its velocity. Each
            // puff therefore streams along the wind at speed 0.8.
            level.sendParticles(ParticleTypes.CLOUD, at.x, at.y, at.z, 0, dir.x, dir.y, dir.z, 0.8);
            level.sendParticles(ParticleTypes.CLOUD, at.x, at.y, at.z, 3, spread, spread, spread, 0.05);
        }
        level.sendParticles(ParticleTypes.GUST_EMITTER_SMALL, origin.x + dir.x * CLOUD_START,
                origin.y + dir.y * CLOUD_START, origin.z + dir.z * CLOUD_START, 1, 0.0, 0.0, 0.0, 0.0);
        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 3.0f, 0.7f);
        level.playSound(null, origin.x, origin.y, origin.z, SoundEvents.WIND_CHARGE_BURST.value(), SoundSource.HOSTILE, 2.0f, 0.6f);

        int pushed = 0;
        for (ServerPlayer player : players) {
            if (player.isAlive() && !player.isSpectator() && !player.isCreative()
                    && inGustCone(origin, dir, player.getBoundingBox().getCenter())) {
                // A parried player takes no shove and is not counted in the return value.
                if (parried(player, origin)) {
                    parryFeedback(level, player);
                    continue;
                }
                // Adds to the player's current velocity rather than replacing it.
                player.setDeltaMovement(player.getDeltaMovement().add(dir.scale(GUST_IMPULSE)));
                // Player movement runs on the client, so the new velocity must be pushed to them.
                // Otherwise the shove would not show.
                player.connection.send(new ClientboundSetEntityMotionPacket(player));
                pushed++;
            }
        }
        return pushed;
    }

    /** Did this player parry the gust? The grip must be inside its parry window
     * ({@link OdmCombat#parryTicks}) and the player must be looking toward the
     * gust's origin. */
    private static boolean parried(Player player, Vec3 origin) {
        // Passes true, so only the tick count decides the window.
        if (!parryWindow(true, OdmCombat.parryTicks(player))) {
            return false;
        }
        Vec3 toOrigin = origin.subtract(player.getEyePosition());
        // A dot of 0 or more means the origin lies within 90° of the view direction, which is a
        // whole hemisphere. An eye sitting on the origin counts as facing it.
        return toOrigin.lengthSqr() < 1.0e-6
                || toOrigin.normalize().dot(player.getViewVector(1.0f)) >= 0.0;
    }

    private static void parryFeedback(ServerLevel level, ServerPlayer player) {
        Vec3 at = player.getEyePosition().add(player.getViewVector(1.0f).scale(0.6));
        level.sendParticles(ParticleTypes.CRIT, at.x, at.y - 0.3, at.z, 16, 0.2, 0.2, 0.2, 0.4);
        level.sendParticles(ParticleTypes.CLOUD, at.x, at.y - 0.3, at.z, 10, 0.4, 0.4, 0.4, 0.15);
        level.playSound(null, player, ModSounds.BLADE_SCRAPE, SoundSource.PLAYERS, 1f, 1.6f);
        level.playSound(null, player, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.35f, 1.9f);
    }
}
