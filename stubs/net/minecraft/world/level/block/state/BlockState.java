// Stand-in for the game's BlockState (plain host stub).
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() { return block; }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean is(Block other) { return block == other; }

    /** No tag data is loaded here, so no block is in any tag. */
    public boolean is(TagKey<Block> tag) { return false; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("No property " + property.getName() + " on " + block);
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property.getName() + " on " + block);
        if (values.get(property).equals(value)) return this;
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        for (BlockState state : block.getStateDefinition().getPossibleStates()) {
            if (state.values.equals(changed)) return state;
        }
        throw new IllegalArgumentException("Value " + value + " not allowed for " + property.getName());
    }

    public boolean isAir() { return block == Blocks.AIR; }

    public boolean canBeReplaced() {
        return isAir() || block == Blocks.WATER || block == Blocks.SNOW || block == Blocks.LIGHT;
    }

    public FluidState getFluidState() {
        boolean water = block == Blocks.WATER
                || (values.containsKey(BlockStateProperties.WATERLOGGED) && getValue(BlockStateProperties.WATERLOGGED));
        return (water ? Fluids.WATER : Fluids.EMPTY).defaultFluidState();
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        return !canBeReplaced() && block != Blocks.COBWEB;
    }

    public int getLightEmission() { return block.properties().lightEmission(this); }

    @Override
    public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
