// Stand-in for the game's BlockState (plain host stub).
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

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

    /** In a tag when the tag's files (TagLoader) list the block's id. */
    public boolean is(TagKey<Block> tag) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return id != null && TagLoader.values(tag).contains(id);
    }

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
        // Only air, water, snow and light count here; in the game replaceability is a block
        // property, so lava and short grass are replaceable too.
        return isAir() || block == Blocks.WATER || block == Blocks.SNOW || block == Blocks.LIGHT;
    }

    /** Whether it has a collision shape: entities and collider clips stop at it (a cobweb has none). */
    public boolean blocksMotion() {
        return !canBeReplaced() && block != Blocks.COBWEB;
    }

    public FluidState getFluidState() {
        boolean water = block == Blocks.WATER
                || (values.containsKey(BlockStateProperties.WATERLOGGED) && getValue(BlockStateProperties.WATERLOGGED));
        // Lava gives an empty fluid here, unlike the game, where a lava block holds the lava
        // fluid.
        return (water ? Fluids.WATER : Fluids.EMPTY).defaultFluidState();
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        // Any block that is not replaceable and not a cobweb has sturdy faces here, whatever its
        // shape; the game tests the face's collision shape, so a slab's faces differ.
        return !canBeReplaced() && block != Blocks.COBWEB;
    }

    public int getLightEmission() { return block.properties().lightEmission(this); }

    /** Seconds-scale hardness; below 0 the block cannot be broken outside creative. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties().destroyTime; }

    public boolean requiresCorrectToolForDrops() { return block.properties().requiresCorrectToolForDrops; }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override
    public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
