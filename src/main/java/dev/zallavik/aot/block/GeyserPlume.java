package dev.zallavik.aot.block;

import dev.zallavik.aot.KiwyAot;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client-side particle plume of a Gas Geyser, scaled by the geyser's visual level.
 */
public final class GeyserPlume {
    /**
     * These fields register the particle types when the class loads; calling init() forces that
     * load.
     */
    public static final SimpleParticleType LOW = register("geyser_low");
    public static final SimpleParticleType MEDIUM = register("geyser_medium");
    public static final SimpleParticleType FULL = register("geyser_full");

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, KiwyAot.id(name),
                FabricParticleTypes.simple(true));
    }

    public static void init() {
        // Loading the class registers the particle types.
    }

    /** Particle type for a visual level: 3 full, 2 medium, anything else low. */
    public static SimpleParticleType particle(int visual) {
        // Level 1, level 0 and any other value all map to LOW.
        return visual == 3 ? FULL
                : visual == 2 ? MEDIUM : LOW;
    }

    /** One client tick of plume for a geyser whose visual level is {@code visual}. */
    public static void tick(Level level, BlockPos pos, int visual) {
        if (visual == 0 || !level.isClientSide()
                || Math.floorMod(level.getGameTime() + pos.asLong(), GeyserRules.EMISSION_INTERVAL) != 0) {
            return;
        }
        // Skip when no player is within 384 blocks.
        if (level.getNearestPlayer(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                6.0 * 64.0, p -> true) == null) {
            return;
        }
        // Walk up through water, ice and snow; water within 32 blocks gets bubbles
        // every 8 blocks.
        BlockPos emitter = pos.above();
        // The walk stops at the build limit at the latest.
        while (emitter.getY() < level.getMaxY()) {
            BlockState cap = level.getBlockState(emitter);
            boolean water = cap.getFluidState().is(FluidTags.WATER);
            boolean ice = cap.is(Blocks.ICE) || cap.is(Blocks.PACKED_ICE)
                    || cap.is(Blocks.SNOW) || cap.is(Blocks.SNOW_BLOCK);
            if (!water && !ice) {
                break;
            }
            // The walk starts one block above the vent, so bubble rows sit at offsets 1, 9, 17 and
            // 25. Offset 33 also gives 1 mod 8, but it is above 32.
            if (water && emitter.getY() - pos.getY() <= 32 && (emitter.getY() - pos.getY()) % 8 == 1) {
                for (int b = 0; b < GeyserRules.density(visual); b++) {
                    level.addAlwaysVisibleParticle(ParticleTypes.BUBBLE, true,
                            pos.getX() + 0.3 + level.getRandom().nextDouble() * 0.4,
                            emitter.getY() + 0.5,
                            pos.getZ() + 0.3 + level.getRandom().nextDouble() * 0.4,
                            0.0, 0.05, 0.0);
                }
            }
            emitter = emitter.above();
        }
        // The plume only rises from an air block.
        if (!level.getBlockState(emitter).isAir()) {
            return;
        }
        for (int i = 0; i < GeyserRules.density(visual); i++) {
            double up = level.getRandom().nextDouble() * GeyserRules.height(visual);
            // Horizontal spread widens with height.
            double radius = 0.5 + up * 0.16;
            level.addAlwaysVisibleParticle(particle(visual), true,
                    pos.getX() + 0.5 + (level.getRandom().nextDouble() - 0.5) * radius,
                    emitter.getY() + up,
                    pos.getZ() + 0.5 + (level.getRandom().nextDouble() - 0.5) * radius,
                    up / GeyserRules.height(visual), GeyserRules.RISE_SPEED, 0.0);
        }
        // One extra particle right at the mouth.
        level.addAlwaysVisibleParticle(particle(visual), true,
                pos.getX() + 0.5, emitter.getY() + 0.1, pos.getZ() + 0.5, 0.0, GeyserRules.RISE_SPEED, 0.0);
    }
}
