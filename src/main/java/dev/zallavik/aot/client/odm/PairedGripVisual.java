package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.harness.HarnessServer;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Caches the offhand preview and rebuilds it only when the spare blade changes, so the same stack
 * is returned frame after frame.
 */
public final class PairedGripVisual {
    private static ItemStack lastSpare = ItemStack.EMPTY;
    private static ItemStack display = ItemStack.EMPTY;

    private PairedGripVisual() {}

    /** Shows a Grip in an empty offhand while the main hand holds a Grip; otherwise returns the actual stack. */
    public static ItemStack offhand(ItemStack mainHand, ItemStack actual) {
        if (!actual.isEmpty() || !mainHand.is(ModItems.GRIP)) return actual;
        ItemStack spare = HarnessServer.spareBlade(mainHand);
        // The spare is copied so later changes to the original stack cannot make the comparison
        // match.
        if (display.isEmpty() || !ItemStack.matches(spare, lastSpare)) {
            lastSpare = spare.copy();
            display = new ItemStack(ModItems.GRIP);
            // The preview carries the spare blade as its mounted blade.
            if (!spare.isEmpty()) display.set(HarnessComponents.MOUNTED_BLADE,
                    ItemContainerContents.fromItems(List.of(spare.copy())));
        }
        return display;
    }
}
