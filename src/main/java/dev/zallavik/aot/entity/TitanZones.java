package dev.zallavik.aot.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Adapts the spawn-rule zone formula to the live world. The geometry decision
 * ({@link TitanSpawnRules#zoneFor}) stays a pure function; this only pulls in the dimension and
 * the respawn point and applies the QA override.
 */
public final class TitanZones {
    /** When set, every position reports SAFE. */
    public static volatile boolean qaAllSafe;

    private TitanZones() {
    }

    /** Horizontal distance in blocks from the level's respawn point. */
    public static double distanceToRefuge(ServerLevel level, BlockPos pos) {
        BlockPos refuge = level.getRespawnData().pos();
        double dx = pos.getX() - refuge.getX();
        double dz = pos.getZ() - refuge.getZ();
        // Height is ignored. A position 3 east and 4 south of the refuge is 5 blocks away at any
        // y.
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The zone at {@code pos}, from the horizontal distance to the refuge. SAFE in any dimension
     * other than the overworld, and everywhere while the QA override is set.
     */
    public static TitanSpawnRules.Zone zone(ServerLevel level, BlockPos pos) {
        // The override takes priority, so every position reports SAFE while it is set.
        if (qaAllSafe || !level.dimension().equals(Level.OVERWORLD)) {
            return TitanSpawnRules.Zone.SAFE;
        }
        return TitanSpawnRules.zoneFor(distanceToRefuge(level, pos));
    }
}
