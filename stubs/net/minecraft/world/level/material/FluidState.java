// Stand-in for the game's FluidState (plain host stub).
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() { return type; }

    public boolean isEmpty() { return type == Fluids.EMPTY; }

    /** Water is the only fluid here, and the water tag its only tag. */
    public boolean is(TagKey<Fluid> tag) { return type == Fluids.WATER && tag == FluidTags.WATER; }

    public BlockState createLegacyBlock() {
        return (type == Fluids.WATER ? Blocks.WATER : Blocks.AIR).defaultBlockState();
    }
}
