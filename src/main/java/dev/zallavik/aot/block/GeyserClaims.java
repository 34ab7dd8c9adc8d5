package dev.zallavik.aot.block;

import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.entity.TitanSpawnRules;
import dev.zallavik.aot.entity.TitanSpawner;
import dev.zallavik.aot.entity.TitanZones;
import dev.zallavik.aot.worldgen.GeyserSpawn;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side claim state of gas geyser vents: the first FREE/TAKEN decision, guardian upkeep for
 * taken vents, and the switch to RECLAIMED when the last guardian dies.
 */
public final class GeyserClaims {
    public static final String TAKEN_MESSAGE = "block.kiwy_aot.gas_geyser.taken";
    public static final String RECLAIMED_MESSAGE = "block.kiwy_aot.gas_geyser.reclaimed";
    /** Distance (blocks) within which the reclaim is announced. */
    public static final int RECLAIM_NOTICE = 96;

    private GeyserClaims() {
    }

    /** True on a server level where Titan spawning is enabled. */
    public static boolean active(Level level) {
        return level instanceof ServerLevel server && TitanSpawner.enabled(server);
    }

    /**
     * Decide FREE vs TAKEN for one vent: vents inside the safe zone and the spawn vent
     * stay free, every other vent is taken.
     */
    static void classify(GasGeyserBlockEntity geyser) {
        // On a client level the claim is left unchanged.
        if (!(geyser.getLevel() instanceof ServerLevel server)) {
            return;
        }
        BlockPos pos = geyser.getBlockPos();
        // A vent is free only when its zone is SAFE or it sits exactly on the position
        // GeyserSpawn.vent returns.
        boolean free = TitanZones.zone(server, pos) == TitanSpawnRules.Zone.SAFE
                || pos.equals(GeyserSpawn.vent(server));
        geyser.setClaim(free ? GasGeyserBlockEntity.Claim.FREE
                : GasGeyserBlockEntity.Claim.TAKEN);
    }

    /** Drives guardian upkeep for one world's loaded claimed vents. */
    public static void tick(ServerLevel level) {
        Vec3 position;
        // loaded() returns a copy, so claims and guardians can change inside the loop. The
        // registry spans every level, so other worlds' vents are skipped.
        for (GasGeyserBlockEntity geyser : GeyserLoads.loaded()) {
            if (geyser.isRemoved() || geyser.getLevel() != level || !geyser.isTaken()) {
                continue;
            }
            // Guardians are only maintained while a non-spectator player is within 64 blocks.
            position = Vec3.atCenterOf(geyser.getBlockPos());
            boolean near = false;
            for (ServerPlayer player : level.players()) {
                // Squared distances avoid a square root: 64 * 64 = 4096.
                if (!player.isSpectator() && player.distanceToSqr(position) < TitanSpawnRules.GUARD_TRIGGER * TitanSpawnRules.GUARD_TRIGGER) {
                    near = true;
                    break;
                }
            }
            if (near) {
                ensureGuardians(level, geyser, guardianZone(level, geyser.getBlockPos()), level.getRandom());
            }
        }
    }

    /**
     * Difficulty zone for a vent's guardians. Never Zone.SAFE: a safe-zone position
     * is mapped to Zone.ONE instead.
     */
    public static TitanSpawnRules.Zone guardianZone(ServerLevel level, BlockPos pos) {
        TitanSpawnRules.Zone zone = TitanZones.zone(level, pos);
        // A SAFE position maps to ONE, so guardians always get a real difficulty zone.
        return zone == TitanSpawnRules.Zone.SAFE ? TitanSpawnRules.Zone.ONE : zone;
    }

    /**
     * Spawns a new set of guardians around a taken vent once none of its known
     * guardians is alive. A vent where no guardian could be placed three times in a
     * row is released.
     *
     * @return how many were spawned
     */
    public static int ensureGuardians(ServerLevel level, GasGeyserBlockEntity geyser,
                                      TitanSpawnRules.Zone zone, RandomSource random) {
        if (!geyser.isTaken()) {
            return 0;
        }
        // Known guardians that are not found alive are only dropped after ten
        // consecutive failed checks, so guardians in unloaded chunks are not replaced.
        List<UUID> known = geyser.guardians();
        if (!known.isEmpty()) {
            boolean healthy = false;
            for (UUID id : known) {
                if (level.getEntity(id) instanceof TitanEntity titan && titan.isAlive()) {
                    healthy = true;
                    break;
                }
            }
            if (healthy) {
                geyser.missingChecks = 0;
                return 0; // still standing guard
            }
            // The pre-increment means the tenth consecutive check that finds no live guardian
            // clears the list; any live one resets the count.
            if (++geyser.missingChecks < TitanSpawnRules.GUARD_MISSING_CHECKS) {
                return 0; // absence not yet trusted
            }
            geyser.clearGuardians();
            geyser.missingChecks = 0;
        }
        BlockPos pos = geyser.getBlockPos();
        Vec3 center = Vec3.atCenterOf(pos);
        // The roll is a double in [0, 1); the quota may be 0, which counts as a failed round
        // below.
        int quota = TitanSpawnRules.guardianCount(random.nextDouble());
        int spawned = 0;
        for (int i = 0; i < quota; i++) {
            TitanEntity titan = TitanSpawner.create(level, zone, random);
            // A titan that could not be created uses up its slot without a replacement.
            if (titan == null) {
                continue;
            }
            // Up to 16 tries to place the guardian 6 to 24 blocks from the vent.
            boolean placed = false;
            for (int attempt = 0; attempt < TitanSpawnRules.GUARD_TRIES && !placed; attempt++) {
                double angle = random.nextDouble() * Math.PI * 2.0;
                // The distance lies in [6, 24) blocks from the vent centre.
                double distance = 6.0 + random.nextDouble() * 18.0;
                BlockPos ground = TitanSpawner.groundAt(level, center.x + Math.cos(angle) * distance,
                        center.z + Math.sin(angle) * distance);
                if (ground != null && TitanSpawner.place(level, titan, ground, center)) {
                    // Set the guarded vent before the titan is added to the world.
                    titan.setGuardedGeyser(pos);
                    // placed becomes true only if the world accepts the entity; otherwise the same
                    // titan gets the next attempt.
                    placed = level.addFreshEntity(titan);
                }
            }
            if (!placed) {
                // The unplaced titan is discarded so no stray entity stays alive.
                titan.discard();
                continue; // one miss must not abort the whole quota
            }
            geyser.addGuardian(titan.getUUID());
            spawned++;
        }
        // failedChecks counts rounds with zero placements, including quota 0 or every create
        // returning null. Once the vent is FREE, isTaken() is false and later calls return 0 at
        // once.
        if (spawned > 0) {
            geyser.failedChecks = 0;
        } else if (++geyser.failedChecks >= TitanSpawnRules.GUARD_FAILED_CHECKS) {
            // Three attempts without a single placement: release the vent.
            geyser.setClaim(GasGeyserBlockEntity.Claim.FREE);
        }
        return spawned;
    }

    /**
     * A guardian has died: drop it from its vent's registry, and reclaim the vent
     * when it was the last one.
     */
    public static void guardianDied(ServerLevel level, BlockPos geyserPos, UUID guardian) {
        if (!(level.getBlockEntity(geyserPos) instanceof GasGeyserBlockEntity geyser)) {
            return;
        }
        // Only a death that actually removed an entry, on a still-taken vent, triggers reclaim. A
        // repeated report for the same guardian, or a death at a free vent, does nothing.
        if (geyser.removeGuardian(guardian) && geyser.isTaken() && geyser.guardians().isEmpty()) {
            reclaim(level, geyser);
        }
    }

    /**
     * Marks a vent as reclaimed: remaining guardians become wanderers, and nearby
     * players get sound, particles and a message.
     */
    public static void reclaim(ServerLevel level, GasGeyserBlockEntity geyser) {
        // Any remaining guardian stops guarding the vent and wanders off.
        for (UUID id : geyser.guardians()) {
            if (level.getEntity(id) instanceof TitanEntity titan) {
                titan.setGuardedGeyser(null);
                titan.setWanderer(true);
            }
        }
        geyser.setClaim(GasGeyserBlockEntity.Claim.RECLAIMED);
        BlockPos pos = geyser.getBlockPos();
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 1.1;
        double z = pos.getZ() + 0.5;
        level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, 1.2F);
        level.playSound(null, pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0F, 0.8F);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y, z, 30, 0.8, 0.6, 0.8, 0.05);
        level.sendParticles(ParticleTypes.CLOUD, x, y + 0.4, z, 40, 0.4, 1.5, 0.4, 0.08);
        // Squared radius: 96 * 96 = 9216. Unlike tick, spectators within range also get the
        // message.
        double reach = RECLAIM_NOTICE * (double) RECLAIM_NOTICE;
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(x, y, z) <= reach) {
                player.sendOverlayMessage(Component.translatable(RECLAIMED_MESSAGE));
            }
        }
    }

    /**
     * Nearest loaded vent to a position, or null if none is within the radius.
     *
     * @param radius maximum distance in blocks
     */
    public static GasGeyserBlockEntity nearest(ServerLevel level, Vec3 position, double radius) {
        GasGeyserBlockEntity nearest = null;
        // Starting at the squared radius means only vents within it can win; a vent exactly at the
        // radius counts. With <=, a tie goes to the vent listed later.
        double bestDistance = radius * radius;
        for (GasGeyserBlockEntity geyser : GeyserLoads.loaded()) {
            if (geyser.isRemoved() || geyser.getLevel() != level) {
                continue;
            }
            double distance = Vec3.atCenterOf(geyser.getBlockPos()).distanceToSqr(position);
            if (distance <= bestDistance) {
                bestDistance = distance;
                nearest = geyser;
            }
        }
        return nearest;
    }
}
