/*
 * Stores a dead player's UUID, name, death tick, experience and a list of item entries, and writes
 * them to and reads them from block entity data. initialize replaces everything with copies of the
 * non-empty stacks. clearPayload empties items and experience. takeRetainedEquipment splits out
 * entries of the retained-equipment kind. Each of these three calls setChanged after modifying
 * state, so the chunk is saved with the new contents.
 */
package dev.zallavik.aot.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zallavik.aot.ModBlocks;
import dev.zallavik.aot.harness.RecoveryFlagRules;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class RecoveryFlagBlockEntity extends BlockEntity {
    /**
     * One stored item: its slot and kind are kept as plain ints and written with the stack through
     * CODEC.
     */
    public record Entry(int slot, int kind, ItemStack stack) {
        private static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("slot").forGetter(Entry::slot),
                Codec.INT.fieldOf("kind").forGetter(Entry::kind),
                ItemStack.CODEC.fieldOf("stack").forGetter(Entry::stack)
        ).apply(instance, Entry::new));
    }

    private UUID owner;
    /**
     * The placeholder name is kept until initialize runs and is also the fallback when saved data
     * lacks a name.
     */
    private String ownerName = "?";
    private long deathTick;
    private int experience;
    private final List<Entry> entries = new ArrayList<>();

    public RecoveryFlagBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.RECOVERY_FLAG_ENTITY, pos, state);
    }

    public UUID owner() {
        return this.owner;
    }

    public String ownerName() {
        return this.ownerName;
    }

    public long deathTick() {
        return this.deathTick;
    }

    public int experience() {
        return this.experience;
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<Entry> entries() {
        return this.entries;
    }

    public void initialize(
            UUID owner,
            String ownerName,
            long deathTick,
            int experience,
            List<Entry> contents
    ) {
        this.owner = owner;
        this.ownerName = ownerName;
        this.deathTick = deathTick;
        // Negative experience is stored as 0, e.g. -5 becomes 0.
        this.experience = Math.max(0, experience);
        // Clearing first makes a repeated initialize replace the contents rather than append to
        // them.
        this.entries.clear();
        // Empty stacks are dropped and the others copied, so later changes to the caller's stacks
        // do not alter what the flag holds.
        contents.stream()
                .filter(entry -> !entry.stack().isEmpty())
                .map(entry -> new Entry(entry.slot(), entry.kind(), entry.stack().copy()))
                .forEach(this.entries::add);
        this.setChanged();
    }

    /** Clears the stored items and experience. */
    public void clearPayload() {
        this.entries.clear();
        this.experience = 0;
        this.setChanged();
    }

    /** Removes the entries of kind 3 and returns copies of them. */
    public List<Entry> takeRetainedEquipment() {
        // Copies are collected before any removal, so the returned list stays intact after the
        // entries are removed from the flag.
        List<Entry> retained = this.entries.stream()
                .filter(entry -> entry.kind() == RecoveryFlagRules.KIND_RETAINED_EQUIPMENT)
                .map(entry -> new Entry(entry.slot(), entry.kind(), entry.stack().copy()))
                .toList();
        // setChanged is only called when at least one entry was removed.
        if (!retained.isEmpty()) {
            this.entries.removeIf(entry -> entry.kind() == RecoveryFlagRules.KIND_RETAINED_EQUIPMENT);
            this.setChanged();
        }
        return retained;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing owner field loads as null, matching saveAdditional, which skips the field when
        // owner is null.
        this.owner = input.read("owner", UUIDUtil.CODEC).orElse(null);
        this.ownerName = input.getStringOr("ownerName", "?");
        this.deathTick = input.getLongOr("deathTick", 0L);
        // Saved experience is clamped to 0 or more, as in initialize.
        this.experience = Math.max(0, input.getIntOr("experience", 0));
        // Clearing before reading keeps a reload from appending to entries already held.
        this.entries.clear();
        input.list("entries", Entry.CODEC).ifPresent(list -> list.forEach(this.entries::add));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The owner is written only when set, so an unowned flag round-trips as null.
        if (this.owner != null) {
            output.store("owner", UUIDUtil.CODEC, this.owner);
        }
        output.putString("ownerName", this.ownerName);
        output.putLong("deathTick", this.deathTick);
        output.putInt("experience", this.experience);
        output.store("entries", Entry.CODEC.listOf(), this.entries);
    }
}
