package dev.zallavik.aot.harness;

import dev.zallavik.aot.ModItems;

import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Single point of access to the harness worn in the LEGS slot and its 13 slots:
 * 0 ODM · 1 light · 5-8 left blades · 9-12 right blades.
 */
public final class HarnessAccess {

    private HarnessAccess() {
    }

    /**
     * Server-side predicate: whether the player's hooks are anchored.
     * Defaults to false; may be replaced by other code.
     */
    public static Predicate<Player> hooksAnchored = p -> false;

    /**
     * True when the harness locks the player: off the ground or with anchored
     * hooks. Never in creative or spectator mode.
     */
    public static boolean isLocked(net.minecraft.world.entity.player.Player player) {
        if (player.isCreative() || player.isSpectator()) return false;
        // Standing on the ground does not unlock while the hooks are anchored. Only creative and
        // spectator players skip the lock entirely.
        return !player.onGround() || hooksAnchored.test(player);
    }

    public static boolean isHarness(ItemStack stack) {
        // The empty check comes first, so an empty stack never counts as a harness.
        return !stack.isEmpty() && stack.getItem() == ModItems.ODM_HARNESS;
    }

    /** The harness worn in the LEGS slot, or EMPTY. */
    public static ItemStack harness(Player player) {
        ItemStack legs = player.getItemBySlot(EquipmentSlot.LEGS);
        // Only the LEGS slot is checked. A harness held anywhere else reads as EMPTY.
        return isHarness(legs) ? legs : ItemStack.EMPTY;
    }

    public static boolean wearsHarness(Player player) {
        return !harness(player).isEmpty();
    }

    /** Copy of the harness contents (13 slots) ; not a harness ⇒ 13 empty slots. */
    public static NonNullList<ItemStack> load(ItemStack harness) {
        // The list always has 13 entries, even with no harness, so callers can index 0-12 without
        // checking.
        NonNullList<ItemStack> items = NonNullList.withSize(HarnessSlots.SIZE, ItemStack.EMPTY);
        if (isHarness(harness)) {
            harness.getOrDefault(HarnessComponents.HARNESS_CONTENTS, ItemContainerContents.EMPTY).copyInto(items);
        }
        return items;
    }

    /** Writes the 13 slots back into the harness component. */
    public static void save(ItemStack harness, NonNullList<ItemStack> items) {
        if (isHarness(harness)) {
            // A non-harness stack is left untouched, so saving into EMPTY does nothing.
            harness.set(HarnessComponents.HARNESS_CONTENTS, ItemContainerContents.fromItems(items));
        }
    }

    /** Convenience: the item present in a given slot of the worn harness. */
    public static ItemStack get(Player player, int slot) {
        // This reloads all 13 slots on every call. A slot outside 0-12 throws.
        return load(harness(player)).get(slot);
    }

    public static boolean hasOdm(Player player) {
        return !get(player, HarnessSlots.ODM).isEmpty();
    }

    public static boolean hasOdm(ItemStack harness) {
        return !load(harness).get(HarnessSlots.ODM).isEmpty();
    }

    /** Number of blades loaded left and right. */
    public static int[] bladeCounts(Player player) {
        NonNullList<ItemStack> items = load(harness(player));
        int left = 0;
        int right = 0;
        // i from 0 to 3 covers slots 5-8 and 9-12. The result is {left, right}, each from 0 to 4.
        for (int i = 0; i < HarnessSlots.BLADES_PER_BOX; i++) {
            if (!items.get(HarnessSlots.LEFT_BLADES + i).isEmpty()) left++;
            if (!items.get(HarnessSlots.RIGHT_BLADES + i).isEmpty()) right++;
        }
        return new int[]{left, right};
    }
}
