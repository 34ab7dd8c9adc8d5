package dev.zallavik.aot.client.odm;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Slots shown on the radial wheel and the action for a chosen one. */
public interface RadialSlots {
    /** Selection value that leaves the current gear unchanged. */
    int NO_CHANGE = -1;
    /**
     * Distinct from NO_CHANGE and from every slot index.
     */
    int GRIP = -2;

    enum State { EMPTY, LOCKED, AVAILABLE }

    record Slot(State state, ItemStack stack) {
        /**
         * A null stack is stored as ItemStack.EMPTY, so slot stacks are never null.
         */
        public Slot { stack = stack == null ? ItemStack.EMPTY : stack; }
    }

    List<Slot> slots();
    void select(int slot);
}
