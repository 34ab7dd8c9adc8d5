/*
 * Stores, for each level, the set of positions where harness light blocks were placed, so they can
 * be found again after a reload. The codec saves the set as a list and reads it back into a set,
 * so duplicate entries collapse.
 */
package dev.zallavik.aot.harness;

import dev.zallavik.aot.KiwyAot;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class HarnessLightData extends SavedData {
    public static final SavedDataType<HarnessLightData> TYPE = new SavedDataType<>(
            KiwyAot.id("harness_lights"), HarnessLightData::new,
            BlockPos.CODEC.listOf().xmap(HarnessLightData::new,
                    data -> List.copyOf(data.positions)),
            null
    );

    private final Set<BlockPos> positions = new HashSet<>();
    private HarnessLightData() {}
    private HarnessLightData(Iterable<BlockPos> values) {
        // immutable() keeps a stored position from changing later if the caller passed a mutable
        // one.
        values.forEach(pos -> positions.add(pos.immutable()));
    }
    /**
     * Returns a copy so callers can loop over it while calling remove().
     */
    public Set<BlockPos> positions() { return Set.copyOf(positions); }
    public void add(BlockPos pos) { if (positions.add(pos.immutable())) setDirty(); }
    public void remove(BlockPos pos) { if (positions.remove(pos)) setDirty(); }
}
