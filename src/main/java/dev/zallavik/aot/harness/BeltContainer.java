/*
 * Exposes the six tool slots of the belt in the owner's harness as a container. The player
 * constructor copies the worn belt's tools in. Each setChanged reloads the belt currently in the
 * harness, overwrites its tool entries with these slots and saves it with its existing active
 * value. The no-argument form has no owner, writes nowhere and accepts belt tools in any of the
 * six slots.
 */
package dev.zallavik.aot.harness;

import net.minecraft.core.NonNullList;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class BeltContainer extends SimpleContainer {
    private final Player owner;
    private final ItemStack belt;
    private final boolean beltExpected;

    public BeltContainer() {
        super(BeltAccess.TOOL_COUNT);
        this.owner = null;
        this.belt = ItemStack.EMPTY;
        this.beltExpected = false;
    }

    public BeltContainer(final Player owner) {
        super(BeltAccess.TOOL_COUNT);
        this.owner = owner;
        this.belt = BeltAccess.worn(owner);
        // Records whether a belt existed at open; if none is worn later, stillValid fails and
        // placement is refused.
        this.beltExpected = !belt.isEmpty();

        final NonNullList<ItemStack> items = BeltAccess.load(belt);

        for (int i = 0; i < BeltAccess.TOOL_COUNT; i++) {
            super.setItem(i, items.get(i));
        }
    }

    @Override
    public void setChanged() {
        super.setChanged();

        // Writes target whichever belt the harness holds now, not the stack captured at
        // construction.
        if (owner == null || HarnessAccess.harness(owner).isEmpty()) {
            return;
        }

        final net.minecraft.world.item.ItemStack harness = HarnessAccess.harness(owner);
        final NonNullList<ItemStack> contents = HarnessAccess.load(harness);
        final ItemStack currentBelt = contents.get(HarnessSlots.TOOL_BELT);

        if (!BeltAccess.isBelt(currentBelt)) {
            return;
        }

        final NonNullList<ItemStack> items = BeltAccess.load(currentBelt);

        for (int i = 0; i < BeltAccess.TOOL_COUNT; i++) {
            // Only indices 0..5 are replaced, so index 6, the grip holster, keeps its stored item.
            items.set(i, getItem(i));
        }

        BeltAccess.saveInHarness(
                harness,
                currentBelt,
                items,
                currentBelt.getOrDefault(HarnessComponents.BELT_ACTIVE, 0)
        );
    }

    @Override
    public boolean stillValid(final Player player) {
        return owner == null
                || (
                owner == player
                        && (
                        !beltExpected
                                || BeltAccess.isBelt(HarnessAccess.get(player, HarnessSlots.TOOL_BELT))
                )
        );
    }

    @Override
    public int getMaxStackSize() {
        // Each belt slot holds a single item.
        return 1;
    }

    @Override
    public boolean canPlaceItem(final int slot, final ItemStack stack) {
        if (owner == null) {
            return slot >= 0
                    && slot < BeltAccess.TOOL_COUNT
                    && !stack.isEmpty()
                    && stack.typeHolder().is(HarnessSlots.BELT_TOOLS);
        }

        final ItemStack current = owner == null ? belt : HarnessAccess.get(owner, HarnessSlots.TOOL_BELT);

        // Slots past the current belt's capacity are refused, e.g. slots 3..5 on a normal belt.
        return (owner == null || beltExpected)
                && slot >= 0
                && slot < BeltAccess.capacity(current)
                && !stack.isEmpty()
                && stack.typeHolder().is(HarnessSlots.BELT_TOOLS);
    }
}
