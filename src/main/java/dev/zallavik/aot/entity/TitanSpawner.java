package dev.zallavik.aot.entity;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.block.GeyserClaims;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRuleCategory;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Overworld titan spawning: tracks each player's zone and shows a title when it changes, spawns
 * wanderers around players standing in daylight under open sky, and discards wanderers no player
 * is near. Spawning can be switched off per world with {@code kiwy_aot:titan_spawning}.
 */
public final class TitanSpawner {
    /** Natural spawning on or off per world; never removes existing titans. */
    public static final GameRule<Boolean> TITAN_SPAWNING = GameRuleBuilder
            .forBoolean(true)
            .category(GameRuleCategory.SPAWNING)
            .buildAndRegister(KiwyAot.id("titan_spawning"));

    /**
     * Last zone seen for each player, keyed by UUID. A missing entry means the player has not been
     * tracked yet. Entries are dropped on disconnect and cleared when the server stops.
     */
    private static final Map<UUID, TitanSpawnRules.Zone> ZONES = new ConcurrentHashMap<>();

    private TitanSpawner() {
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TitanSpawner::tick);
        // Dropping the entry makes the next login a first observation again, so rejoining never
        // shows a crossing title.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> ZONES.remove(handler.player.getUUID()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ZONES.clear());
    }

    /** Whether natural spawning may run on this level. */
    public static boolean enabled(ServerLevel level) {
        return level.getGameRules().get(TITAN_SPAWNING);
    }

    private static void tick(MinecraftServer server) {
        ServerLevel level = server.overworld();
        int now = server.getTickCount();
        // One snapshot is taken per tick so the zone pass and the spawn pass walk the same
        // players.
        List<ServerPlayer> players = List.copyOf(level.players());

        // Zone tracking runs once a second, even with spawning switched off.
        if (now % TitanSpawnRules.ZONE_CHECK_TICKS == 0) {
            for (ServerPlayer player : players) {
                updateZone(level, player);
            }
        }

        // With the rule off, spawning, geyser claims and the despawn sweep all pause.
        if (!enabled(level)) {
            return;
        }
        for (ServerPlayer player : players) {
            // Each player rolls once every 200 ticks, staggered by entity id so players spread
            // across different ticks. For example, id 7 rolls at ticks 193, 393 and so on.
            // floorMod keeps the result non-negative even if the sum turns negative.
            if (Math.floorMod(now + player.getId(), TitanSpawnRules.CHECK_TICKS) != 0) {
                continue;
            }
            if (!canSpawnNear(level, player)) {
                continue;
            }
            TitanSpawnRules.Zone zone = TitanZones.zone(level, player.blockPosition());
            if (zone == TitanSpawnRules.Zone.SAFE
                    || level.getRandom().nextFloat() >= zone.chance) {
                continue;
            }
            // The zone lookup is passed in as a function, so spawnNear itself does not depend on
            // where zones come from.
            spawnNear(player, pos -> TitanZones.zone(level, pos), level.getRandom());
        }

        if (now % TitanSpawnRules.GUARD_CHECK_TICKS == 0) {
            GeyserClaims.tick(level);
        }

        if (now % TitanSpawnRules.DESPAWN_CHECK_TICKS == 0) {
            // Every 100 ticks, checked against the live player list rather than the snapshot.
            despawnFar(wanderers(level), level.players());
        }
    }

    /** Tracks one player's zone and prints a localized crossing title when it changes. */
    private static void updateZone(ServerLevel level, ServerPlayer player) {
        TitanSpawnRules.Zone zone = TitanZones.zone(level, player.blockPosition());
        TitanSpawnRules.Zone previous = ZONES.put(player.getUUID(), zone);
        if (previous == null) {
            return; // first observation: logging in is not a crossing
        }
        String hint = TitanSpawnRules.crossingHint(previous, zone);
        if (hint == null) {
            return;
        }
        // Fade in 10, stay 50, fade out 20 ticks, about 4 seconds in all. The subtitle goes before
        // the title because the title packet is what shows both.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
        player.connection.send(new ClientboundSetSubtitleTextPacket(Component.translatable(hint)));
        player.connection.send(new ClientboundSetTitleTextPacket(Component.translatable(zone.key())));
    }

    /** Last tracked zone of a player, or null if the player has not been tracked yet. */
    public static TitanSpawnRules.Zone lastZone(Player player) {
        return ZONES.get(player.getUUID());
    }

    /** Living non-spectator in the overworld, in daylight, with open sky above the head or 4 blocks aside. */
    public static boolean canSpawnNear(ServerLevel level, ServerPlayer player) {
        if (player.isSpectator() || !player.isAlive() || !level.dimension().equals(Level.OVERWORLD)) {
            return false;
        }
        if (!level.isBrightOutside()) {
            return false;
        }
        BlockPos head = BlockPos.containing(player.getEyePosition());
        // Checks one block above the head, straight up and 4 blocks along each horizontal axis, so
        // a narrow overhang alone does not block spawning.
        for (int[] o : new int[][]{{0, 0}, {TitanSpawnRules.SKY_PROBE, 0}, {-TitanSpawnRules.SKY_PROBE, 0}, {0, TitanSpawnRules.SKY_PROBE}, {0, -TitanSpawnRules.SKY_PROBE}}) {
            if (level.canSeeSky(head.offset(o[0], 1, o[1]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places one wanderer 48 to 96 blocks from the player, facing the player. Up to 20 placement
     * attempts, the first 12 rolled behind the player's view; returns null when a cap is reached
     * or no free spot shows up.
     */
    public static TitanEntity spawnNear(ServerPlayer player, Function<BlockPos, TitanSpawnRules.Zone> zones,
                                        RandomSource random) {
        ServerLevel level = player.level();
        TitanSpawnRules.Zone zone = zones.apply(player.blockPosition());
        if (zone == TitanSpawnRules.Zone.SAFE
                || nearbyWanderers(level, player.position()) >= zone.perPlayerCap
                || wanderers(level).size() >= TitanSpawnRules.GLOBAL_CAP) {
            return null;
        }
        // The titan is built before a spot is found because placement needs its sized bounding
        // box. If no spot fits, it is discarded at the end.
        TitanEntity titan = create(level, zone, random);
        if (titan == null) {
            return null;
        }
        Vec3 look = player.getLookAngle();
        // Look direction as an angle in the X-Z plane, in the same convention as the cos/sin
        // offsets below.
        double lookYaw = Math.atan2(look.z, look.x);
        for (int i = 0; i < TitanSpawnRules.PLACEMENT_TRIES; i++) {
            boolean averted = i < TitanSpawnRules.HIDDEN_TRIES;
            // The first 12 tries fall within 100 degrees either side of directly behind, a 200
            // degree arc. The last 8 may face any direction.
            double angle = averted
                    ? lookYaw + Math.PI + (random.nextDouble() * 2 - 1) * Math.toRadians(TitanSpawnRules.HIDDEN_HALF_ANGLE)
                    : random.nextDouble() * Math.PI * 2;
            // Uniform in [48, 96) blocks. This stays inside the 160-block despawn range, so a
            // fresh wanderer is not swept away.
            double distance = 48.0 + random.nextDouble() * 48.0;
            double x = player.getX() + Math.cos(angle) * distance;
            double z = player.getZ() + Math.sin(angle) * distance;
            BlockPos ground = groundAt(level, x, z);
            if (ground == null || zones.apply(ground) == TitanSpawnRules.Zone.SAFE) {
                continue; // never in a safe zone
            }
            if (!place(level, titan, ground, player.position())) {
                continue;
            }
            titan.setWanderer(true);
            // A refused add ends the attempt without trying further spots.
            if (!level.addFreshEntity(titan)) {
                return null;
            }
            return titan;
        }
        titan.discard();
        return null;
    }

    /** Builds a titan with a random body and class scaled to the zone, or null if it could not be created. */
    public static TitanEntity create(ServerLevel level, TitanSpawnRules.Zone zone, RandomSource random) {
        TitanEntity titan = KiwyAot.TITAN.create(level, EntitySpawnReason.NATURAL);
        if (titan == null) {
            return null;
        }
        TitanBody[] bodies = TitanBody.values();
        titan.setBody(bodies[random.nextInt(bodies.length)]);
        titan.setMeters(TitanSpawnRules.vary(TitanSpawnRules.pickClass(zone, random.nextDouble()), random.nextDouble()));
        // Must follow setMeters so the bounding box used by place matches the new size.
        titan.refreshDimensions();
        return titan;
    }

    /** Surface position above the motion-blocking heightmap column, or null if the chunk is not
     *  loaded or the column is not a free spot (liquid or unsupporting top). */
    public static BlockPos groundAt(ServerLevel level, double x, double z) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        // Unloaded column: no spot.
        if (level.getChunkSource().getChunkNow(bx >> 4, bz >> 4) == null) {
            return null;
        }
        // Leaves are ignored, so y is the first free block above the top solid, non-leaf block,
        // and y - 1 is that top block.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
        // A height at or below the floor means the column has no blocks.
        if (y <= level.getMinY()) {
            return null;
        }
        BlockPos below = new BlockPos(bx, y - 1, bz);
        BlockState state = level.getBlockState(below);
        if (!state.getFluidState().isEmpty() || !state.isFaceSturdy(level, below, Direction.UP)) {
            return null;
        }
        return new BlockPos(bx, y, bz);
    }

    /**
     * Snaps the titan onto the spot facing {@code face} and reports whether it fits: its box must
     * lie in loaded chunks, collide with nothing and contain no liquid.
     */
    public static boolean place(ServerLevel level, TitanEntity titan, BlockPos ground, Vec3 face) {
        double dx = face.x - (ground.getX() + 0.5);
        double dz = face.z - (ground.getZ() + 0.5);
        // Minecraft yaw 0 faces +Z while atan2 measures from +X, hence the -90. For a player due
        // +Z, atan2 gives 90 and the yaw is 0.
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        titan.snapTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, yaw, 0.0F);
        titan.setYHeadRot(yaw);
        titan.yBodyRot = yaw;
        AABB box = titan.getBoundingBox();
        // Require all four corner columns of the box to be loaded before probing.
        for (double cx : new double[]{box.minX, box.maxX}) {
            for (double cz : new double[]{box.minZ, box.maxZ}) {
                if (level.getChunkSource().getChunkNow((int) Math.floor(cx) >> 4, (int) Math.floor(cz) >> 4) == null) {
                    return false;
                }
            }
        }
        // Runs only after the loaded check, so collision and liquid probes never touch unloaded
        // chunks.
        return level.noCollision(titan, box) && !level.containsAnyLiquid(box);
    }

    /** All wanderers currently loaded in this level (entity-cap check). */
    public static List<? extends TitanEntity> wanderers(ServerLevel level) {
        return level.getEntities(KiwyAot.TITAN,
                titan -> titan.isAlive() && titan.isWanderer());
    }

    /** Wanderers within 128 blocks horizontally of a position (per-player spawn cap). */
    public static int nearbyWanderers(ServerLevel level, Vec3 center) {
        double radius = TitanSpawnRules.NEARBY_RADIUS;
        // Twice the level height, so the box spans the full build range wherever the center is.
        // The predicate then trims the square to a 128-block circle.
        AABB area = AABB.ofSize(center, radius * 2, level.getHeight() * 2, radius * 2);
        double limit = radius * radius;
        return level.getEntitiesOfClass(TitanEntity.class, area,
                titan -> titan.isAlive() && titan.isWanderer()
                        && titan.position().subtract(center).horizontalDistanceSqr() <= limit).size();
    }

    /** Discards wanderers with no non-spectator player within 160 blocks in the same level;
     *  non-wanderers are exempt. Returns how many were removed. */
    public static int despawnFar(Collection<? extends TitanEntity> titans, List<? extends Player> players) {
        // Wider than the 128-block cap radius and the 96-block maximum spawn distance.
        double limit = TitanSpawnRules.DESPAWN_DISTANCE * TitanSpawnRules.DESPAWN_DISTANCE;
        int removed = 0;
        // Copied because discard runs while iterating.
        for (TitanEntity titan : List.copyOf(titans)) {
            if (!titan.isWanderer() || titan.isRemoved()) {
                continue;
            }
            boolean watched = false;
            for (Player player : players) {
                // A player in another level never keeps a titan.
                if (player.isSpectator() || player.level() != titan.level()) {
                    continue;
                }
                if (player.distanceToSqr(titan) <= limit) {
                    watched = true;
                    break;
                }
            }
            if (!watched) {
                titan.discard();
                removed++;
            }
        }
        return removed;
    }
}
