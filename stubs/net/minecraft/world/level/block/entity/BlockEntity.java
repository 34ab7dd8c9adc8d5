// Stand-in for the game's BlockEntity (plain host stub).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected Level level;
    private BlockState blockState;
    private boolean remove;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { this.remove = true; }
    public void clearRemoved() { this.remove = false; }

    /** Marks the block entity as needing a save. */
    public void setChanged() { this.changed = true; }
    public boolean isChanged() { return changed; }

    protected void loadAdditional(ValueInput input) {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    public final void loadWithComponents(ValueInput input) { loadAdditional(input); }

    /**
     * Clears the changed flag after saving; in the game, setChanged instead tells the level to
     * save the chunk and updates comparators, and no such flag exists.
     */
    public final void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
        this.changed = false;
    }

    /** Runs just before the block is replaced, while the block entity is still in the level. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }
}
