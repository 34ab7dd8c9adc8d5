package dev.zallavik.aot.harness;

import dev.zallavik.aot.GasBottleItem;
import dev.zallavik.aot.block.GasStation;

import net.minecraft.core.NonNullList;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Gas stored in the worn ODM gear and gas canister, and the ways to refill it
 * (gas bottles, gas stations, the canister).
 */
public final class OdmGas {
    /**
     * Gas capacity of the ODM gear and of the canister.
     */
    public static final int MAX = 1000;

    private OdmGas() {
    }

    /**
     * Stored gas of {@code stack}, or {@code 0} for an empty stack.
     */
    public static int of(ItemStack stack) {
        return stack.isEmpty() ? 0 : HarnessComponents.getGas(stack, 0);
    }

    /** Current gas of {@code player}'s worn ODM, or {@code 0} if not wearing one. */
    public static int get(Player player) {
        return of(HarnessAccess.get(player, HarnessSlots.ODM));
    }

    /** Current gas of the worn gas canister, or {@code 0} if none. */
    public static int canister(Player player) {
        return of(HarnessAccess.get(player, HarnessSlots.CANISTER));
    }

    /**
     * Spend {@code units} from the worn ODM's gas.
     *
     * @return {@code false} when no ODM is worn or it lacks the gas; in creative it always
     * succeeds without deducting.
     */
    public static boolean consume(Player player, int units) {
        if (!HarnessAccess.hasOdm(player)) return false;
        // Creative skips the gas check but still needs a worn ODM, because hasOdm is tested first.
        if (player.isCreative()) return true;
        int gas = get(player);
        if (gas < units) return false;
        set(player, gas - units);
        return true;
    }

    /** Write {@code units} (capped at {@link #MAX}) into the worn ODM. */
    public static void set(Player player, int units) {
        setSlot(player, HarnessSlots.ODM, units);
    }

    /** Write the worn canister's gas (capped at {@link #MAX}). */
    public static void setCanister(Player player, int units) {
        setSlot(player, HarnessSlots.CANISTER, units);
    }

    /**
     * Writes gas into {@code slot} of {@code player}'s harness; does nothing if that slot is empty.
     */
    static void setSlot(Player player, int slot, int units) {
        ItemStack harness = HarnessAccess.harness(player);
        NonNullList<ItemStack> list = HarnessAccess.load(harness);
        ItemStack stack = list.get(slot);
        // With nothing in the slot the harness is neither changed nor saved.
        if (stack.isEmpty()) return;
        HarnessComponents.setGas(stack, units, MAX);
        HarnessAccess.save(harness, list);
    }

    /**
     * Total gas held across all gas bottles in the player's inventory.
     */
    public static int bottles(Player player) {
        int total = 0;
        Inventory inv = player.getInventory();
        for (int i = 0, n = inv.getContainerSize(); i < n; i++) {
            ItemStack s = inv.getItem(i);
            if (s.getItem() instanceof GasBottleItem bottle) {
                // Each bottle in a stack counts, so a stack of 3 bottles holding 250 each adds
                // 750.
                total += bottle.gas(s) * s.getCount();
            }
        }
        return total;
    }

    /**
     * Pours up to {@code max} units from one gas bottle in the inventory into the worn ODM,
     * never exceeding {@link #MAX}. A fully drained bottle becomes an empty bottle; a partly
     * drained one keeps its remaining gas.
     *
     * @return units actually poured (0 with no filled bottle, no room or no ODM)
     */
    static int transferFromBottles(Player player, int max) {
        // Without an ODM, get returns 0 and headroom stays positive, so the hasOdm test below is
        // what stops the transfer.
        int headroom = Math.min(max, MAX - get(player));
        if (headroom <= 0 || !HarnessAccess.hasOdm(player)) return 0;
        Inventory inv = player.getInventory();
        for (int i = 0, n = inv.getContainerSize(); i < n; i++) {
            ItemStack s = inv.getItem(i);
            if (!(s.getItem() instanceof GasBottleItem bottle)) continue;
            int charge = bottle.gas(s);
            if (charge <= 0) continue;
            int poured = Math.min(headroom, charge);
            // Only one bottle is taken off the stack, so a call drains at most one bottle even
            // from a stack.
            ItemStack emptied = s.split(1);
            // Example: a charge of 300 and a headroom of 200 pour 200, and the bottle keeps 100.
            boolean empty = poured == charge;
            ItemStack replacement = empty ? new ItemStack(bottle.emptyBottle()) : emptied;
            if (!empty) HarnessComponents.setGas(emptied, charge - poured, bottle.capacity());
            // If that was the last bottle in the stack, the result takes its slot; otherwise it
            // goes back into the inventory or is dropped.
            if (s.isEmpty()) {
                inv.setItem(i, replacement);
            } else {
                inv.placeItemBackInInventory(replacement, Prediction.SERVER_ONLY);
            }
            set(player, get(player) + poured);
            // Stops after the first bottle that holds gas.
            return poured;
        }
        return 0;
    }

    /**
     * Refuels the player from a gas station: the worn ODM is filled first, whatever is left goes
     * into the worn gas canister. Only as much as both can take is drawn from the station.
     *
     * @return total units moved into the player (ODM + canister), 0 if nothing was accepted or
     *     nothing could be drawn.
     */
    public static int transferFromStation(Player player, GasStation station, int max) {
        int odmRoom = HarnessAccess.hasOdm(player) ? (MAX - get(player)) : 0;
        boolean hasCan = !HarnessAccess.get(player, HarnessSlots.CANISTER).isEmpty();
        int canRoom = hasCan ? (MAX - canister(player)) : 0;
        // Example: ODM at 900 and canister at 400 with max 500 gives min(500, 100 + 600) = 500.
        // The station may hand over less than that.
        int room = Math.min(max, odmRoom + canRoom);
        if (room <= 0) return 0;
        int drawn = station.drawGas(room);

        // The ODM is filled first. With 500 drawn in the example above, 100 goes to the ODM and
        // 400 to the canister.
        int toOdm = Math.min(drawn, odmRoom);
        if (toOdm > 0) set(player, get(player) + toOdm);

        int leftover = drawn - toOdm;
        if (leftover > 0) setCanister(player, canister(player) + leftover);
        return drawn;
    }

    /**
     * Moves gas from the worn gas canister into the worn ODM. Only moves what both sides can take.
     *
     * @return units transferred (0 when either stack is missing, the canister is empty or the ODM full)
     */
    static int transferFromCanister(Player player, int max) {
        ItemStack harness = HarnessAccess.harness(player);
        NonNullList<ItemStack> list = HarnessAccess.load(harness);
        ItemStack odm = list.get(HarnessSlots.ODM);
        ItemStack can = list.get(HarnessSlots.CANISTER);
        if (odm.isEmpty() || can.isEmpty()) return 0;
        // Limited by max, the canister's gas and the ODM's room. Example: canister 300, ODM 800,
        // max 500 moves 200.
        int moved = Math.min(max, Math.min(of(can), MAX - of(odm)));
        if (moved <= 0) return 0;
        // Both stacks come from the same loaded list and are saved once, so the ODM gain and
        // canister loss are stored together.
        HarnessComponents.setGas(odm, of(odm) + moved, MAX);
        HarnessComponents.setGas(can, of(can) - moved, MAX);
        HarnessAccess.save(harness, list);
        return moved;
    }
}
