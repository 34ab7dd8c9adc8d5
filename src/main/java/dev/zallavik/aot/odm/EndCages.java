package dev.zallavik.aot.odm;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Iron-bar cages on the End's obsidian pillars. A bar counts as cage when obsidian stands
 * beneath it or an end crystal is near; such bars cannot be broken by hand outside creative,
 * only by a slash.
 *
 * <p>The cage test itself is pure and reads cells through a {@link Probe}, so it works over
 * any block source.
 */
public final class EndCages {
    /**
     * Compared as squared distance from a block centre: 1.5 squared is 2.25.
     */
    public static final double SLASH_RADIUS = 1.5;
    public static final double SLASH_MISS_DEPTH = 2.0;

    /**
     * Columns of three start one to five below the bar, so the deepest cell read is seven below.
     */
    static final int PILLAR_SEARCH_DEPTH = 5;
    static final int CRYSTAL_REACH = 3;

    public enum Cell { BARS, OBSIDIAN, OTHER }

    /** Reads the cell at an offset from the bar. */
    @FunctionalInterface
    public interface Probe {
        Cell at(int dx, int dy, int dz);
    }

    private EndCages() {}

    public static void register() {
        // Only creative players may break cage bars by hand.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) ->
                player.isCreative() || !(level instanceof ServerLevel server)
                        || !isCageBar(server, pos, state));
    }

    /**
     * Pure table: a bar with three obsidian blocks stacked within {@link #PILLAR_SEARCH_DEPTH}
     * below it, or with a crystal near, is cage.
     */
    public static boolean cageBar(Probe probe, boolean crystalNear) {
        // A cell that is not bars is never cage, even beside a crystal.
        if (probe.at(0, 0, 0) != Cell.BARS) return false;
        // A near crystal settles it without probing the pillar.
        if (crystalNear) return true;
        // At most 5 depths times 9 columns, each testing up to three stacked cells.
        for (int depth = 1; depth <= PILLAR_SEARCH_DEPTH; depth++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (probe.at(dx, -depth, dz) == Cell.OBSIDIAN
                            && probe.at(dx, -depth - 1, dz) == Cell.OBSIDIAN
                            && probe.at(dx, -depth - 2, dz) == Cell.OBSIDIAN) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean withinSlash(Vec3 hit, BlockPos pos) {
        return Vec3.atCenterOf(pos).distanceToSqr(hit) <= SLASH_RADIUS * SLASH_RADIUS;
    }

    public static boolean isCageBar(ServerLevel level, BlockPos pos, BlockState state) {
        if (!state.is(Blocks.IRON_BARS) || level.dimension() != Level.END) return false;
        // The box covers three blocks either side horizontally; for a bar at y 100 it spans y 96
        // to 103.
        boolean crystal = !level.getEntitiesOfClass(EndCrystal.class, new AABB(
                pos.getX() - CRYSTAL_REACH, pos.getY() - 4,
                pos.getZ() - CRYSTAL_REACH, pos.getX() + CRYSTAL_REACH + 1,
                pos.getY() + CRYSTAL_REACH, pos.getZ() + CRYSTAL_REACH + 1)).isEmpty();
        return cageBar((dx, dy, dz) -> cell(level.getBlockState(pos.offset(dx, dy, dz))), crystal);
    }

    private static Cell cell(BlockState state) {
        if (state.is(Blocks.IRON_BARS)) return Cell.BARS;
        if (state.is(Blocks.OBSIDIAN)) return Cell.OBSIDIAN;
        return Cell.OTHER;
    }

    // ---- the dedicated cage hit ----

    /**
     * Breaks the cage bars within {@link #SLASH_RADIUS} of where the player's look meets a block,
     * or of a point ahead of the eye on a miss, with shards and sound, and wears the blade.
     */
    static void slash(ServerPlayer player, OdmPayloads.Strike payload) {
        if (!(player.level() instanceof ServerLevel level)) return;
        if (level.dimension() != Level.END) return;
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The ray reaches 3.2 blocks, hits block outlines and ignores fluids.
        BlockHitResult blockHit = level.clip(new ClipContext(eye, eye.add(look.scale(3.2)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // On a miss the slash centres 2 blocks ahead of the eye.
        Vec3 hit = blockHit.getType() == HitResult.Type.BLOCK
                ? blockHit.getLocation() : eye.add(look.scale(SLASH_MISS_DEPTH));

        List<BlockPos> bars = new ArrayList<>();
        // r is 2, so the scan covers a 5 by 5 by 5 cube, 125 cells, trimmed by the radius test.
        int r = (int) Math.ceil(SLASH_RADIUS);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(hit).offset(-r, -r, -r),
                BlockPos.containing(hit).offset(r, r, r))) {
            if (withinSlash(hit, pos) && isCageBar(level, pos, level.getBlockState(pos))) {
                // Copied because betweenClosed hands out one reused mutable position.
                bars.add(pos.immutable());
            }
        }
        // Nothing struck means no effects and no blade wear.
        if (bars.isEmpty()) return;

        BlockParticleOption shards = new BlockParticleOption(
                ParticleTypes.BLOCK, Blocks.IRON_BARS.defaultBlockState());
        // Every bar is found before any is broken, so the set is chosen from the intact cage.
        for (BlockPos pos : bars) {
            // The false flag breaks the bar without drops.
            level.destroyBlock(pos, false, player); // no drops
            Vec3 c = Vec3.atCenterOf(pos);
            level.sendParticles(shards, c.x, c.y, c.z, 10, 0.3, 0.3, 0.3, 0.15);
        }
        level.sendParticles(ParticleTypes.CRIT, hit.x, hit.y, hit.z,
                18, 0.4, 0.4, 0.4, 0.45);
        level.playSound(null, hit.x, hit.y, hit.z, SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 0.6f, 1.7f);
        level.playSound(null, hit.x, hit.y, hit.z, SoundEvents.CHAIN_BREAK,
                SoundSource.PLAYERS, 1.0f, 0.8f);
        // Strikes of kind 4 cost no blade wear.
        if (payload.kind() != OdmPayloads.Strike.BLOCK) OdmCombat.wearBlade(player, payload.side(), 1);
    }
}
