/*
 * Reads and writes the contents stored on a tool-belt stack, and writes an edited belt back into a
 * harness. Each contents list has SIZE entries: tool indices first, then the grip holster at index
 * 6. Small and large belts share this layout and differ only in capacity. Callers load a list,
 * change it and save it back. saveInHarness also stamps the active hotbar number on the belt and
 * stores the belt in the harness's belt slot.
 */
package dev.zallavik.aot.harness;

import dev.zallavik.aot.ModItems;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

public final class BeltAccess {
    public static final int NORMAL_TOOL_COUNT = 3;
    public static final int TOOL_COUNT = 6;
    public static final int GRIP_HOLSTER = 6;
    public static final int SIZE = 7;

    private BeltAccess() {
    }

    public static ItemStack worn(final Player player) {
        return HarnessAccess.get(player, HarnessSlots.TOOL_BELT);
    }

    public static boolean isBelt(final ItemStack stack) {
        return stack.is(ModItems.TOOL_BELT) || stack.is(ModItems.LARGE_TOOL_BELT);
    }

    public static int capacity(final ItemStack stack) {
        // A large belt gives 6, a normal belt 3 and any non-belt stack 0, so slot checks can be
        // bounded by this value alone.
        return stack.is(ModItems.LARGE_TOOL_BELT) ? TOOL_COUNT : isBelt(stack) ? NORMAL_TOOL_COUNT : 0;
    }

    public static boolean isLarge(final ItemStack stack) {
        return stack.is(ModItems.LARGE_TOOL_BELT);
    }

    public static void copyForUpgrade(final ItemStack input, final ItemStack output) {
        // Only a normal-to-large upgrade copies anything; every other pair leaves the output as it
        // was.
        if (!input.is(ModItems.TOOL_BELT) || !output.is(ModItems.LARGE_TOOL_BELT)) {
            return;
        }

        final NonNullList<ItemStack> old = load(input);
        // Only indices 0..2 are copied, so the holster and the three extra large-belt slots start
        // empty.
        final NonNullList<ItemStack> upgraded = NonNullList.withSize(SIZE, ItemStack.EMPTY);

        for (int i = 0; i < NORMAL_TOOL_COUNT; i++) {
            upgraded.set(i, old.get(i).copy());
        }

        save(output, upgraded);
    }

    public static NonNullList<ItemStack> load(final ItemStack belt) {
        // A non-belt stack yields an all-empty list of SIZE entries, never null.
        final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

        if (isBelt(belt)) {
            belt
                    .getOrDefault(HarnessComponents.BELT_CONTENTS, ItemContainerContents.EMPTY)
                    .copyInto(items);
        }

        return items;
    }

    public static void save(final ItemStack belt, final NonNullList<ItemStack> items) {
        if (isBelt(belt)) {
            belt.set(HarnessComponents.BELT_CONTENTS, ItemContainerContents.fromItems(items));
        }
    }

    public static void saveInHarness(
            final ItemStack harness,
            final ItemStack belt,
            final NonNullList<ItemStack> items,
            final int active
    ) {
        if (!HarnessAccess.isHarness(harness) || !isBelt(belt)) {
            return;
        }

        save(belt, items);
        // BELT_ACTIVE holds the hotbar number whose tool is lent out, with 0 meaning none; hasLoan
        // tests this same value.
        belt.set(HarnessComponents.BELT_ACTIVE, active);

        final NonNullList<ItemStack> contents = HarnessAccess.load(harness);
        // The edited belt is put back into the harness list and the harness is saved, so the
        // harness carries the new belt data.
        contents.set(HarnessSlots.TOOL_BELT, belt);
        HarnessAccess.save(harness, contents);
    }

    public static boolean hasLoan(final ItemStack belt) {
        return isBelt(belt)
                && belt.getOrDefault(HarnessComponents.BELT_ACTIVE, 0) != 0;
    }
}
