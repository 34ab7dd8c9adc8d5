// Stand-in for the mod loader's BlockColorRegistry (host API, small working replacement).
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;

public final class BlockColorRegistry {
    private static final Map<Block, List<BlockTintSource>> TINTS = new HashMap<>();

    private BlockColorRegistry() {
    }

    /** Gives each block its tint sources, one per tint index. */
    public static void register(List<BlockTintSource> sources, Block... blocks) {
        for (Block block : blocks) TINTS.put(block, List.copyOf(sources));
    }

    public static List<BlockTintSource> get(Block block) {
        return TINTS.getOrDefault(block, Collections.emptyList());
    }
}
