package dev.zallavik.aot.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Anything gas can be drawn from in-place: a geyser, a filling table.
 */
public interface GasStation {
    /** Gas units the block can currently give up. */
    int stationGas();

    /**
     * Hands out up to {@code max} units, deducts them from the block and returns the amount given.
     */
    int drawGas(int max);

    /** Gas moved per tick while filling. */
    int FILL_PER_TICK = 10;

    /** Gas moved per tick while filling ODM gear. */
    int ODM_FILL_PER_TICK = 5;

    int REACH = 3;

    /** Translation key of the message shown when no gas can be drawn. */
    default String emptyMessage() {
        // The default is the geyser's dry message.
        return "block.kiwy_aot.gas_geyser.dry";
    }

    /** A little cloud where the gas pours off the block. */
    static void puff(Level level, BlockPos pos, int amount) {
        // Particles are sent only from the server level; on a client this does nothing.
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.WHITE_SMOKE,
                    pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
                    amount, 0.15, 0.05, 0.15, 0.02);
        }
    }
}
