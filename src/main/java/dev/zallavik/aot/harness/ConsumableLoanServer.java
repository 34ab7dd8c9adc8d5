/*
 * Swaps an eligible food or drink from another slot or the off hand into the main hand, and puts
 * the held grip in that source slot. equip first clears any consumable and belt loan, then
 * requires the grip in hand and a matching stack; LOANS stores only the source slot per player.
 * restore finds the grip at the source slot or elsewhere and swaps it back with whatever is held.
 * Each tick, a loan is restored when the rig, life or harness is gone; otherwise a non-eligible
 * item in the main hand is moved out unless an item is in use.
 */
package dev.zallavik.aot.harness;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.odm.ConsumableCatalog;
import dev.zallavik.aot.odm.OdmServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Temporarily brings a reserve food or drink to the main hand while an ODM rig
 * is worn.
 */
public final class ConsumableLoanServer {
    /**
     * Slot number that get and set route to the off hand; numbers 0..35 go to the main inventory.
     */
    private static final int OFFHAND = 40;

    /**
     * Only the source slot is kept; the grip and the food are looked up again at restore time.
     */
    private record Loan(int sourceSlot) {
    }

    private static final Map<UUID, Loan> LOANS = new HashMap<>();

    private ConsumableLoanServer() {
    }


    public static boolean hasLoan(final ServerPlayer player) {
        return LOANS.containsKey(player.getUUID());
    }

    public static boolean equip(
            final ServerPlayer player,
            final ItemStack requested
    ) {
        // These checks run before any restore, so a rejected request leaves existing loans
        // untouched.
        if (!OdmServer.canEquipConsumable(player)
                || !ConsumableCatalog.eligible(requested)) {
            return false;
        }

        // Prevent two exclusive loan systems from overwriting each other's
        // inventory state.
        restore(player);
        BeltServer.restore(player);

        // This check comes after both restores, since a belt restore may have just put the grip
        // back in hand.
        if (!player.getMainHandItem().is(ModItems.GRIP)) {
            return false;
        }

        final int source = findMatching(player, requested);

        if (source < 0) {
            return false;
        }

        // Grip and food trade places as whole stacks: the grip goes to the source slot and all of
        // the food goes to the hand.
        final ItemStack grip = player.getMainHandItem();
        final ItemStack edible = get(player, source);

        set(player, source, grip);
        player.setItemInHand(InteractionHand.MAIN_HAND, edible);
        LOANS.put(player.getUUID(), new Loan(source));
        return true;
    }

    public static void restore(final ServerPlayer player) {
        final Loan loan = LOANS.remove(player.getUUID());

        if (loan == null) {
            return;
        }

        final ItemStack held = player.getMainHandItem();
        // If the grip is no longer at the source slot, the first grip in 0..35 or the off hand is
        // used instead. The selected slot is skipped because its item is the main hand.
        final int gripSlot = get(player, loan.sourceSlot()).is(ModItems.GRIP)
                ? loan.sourceSlot()
                : findGrip(player);

        // With no grip found, the loan is dropped from the map and the hand is left as it is.
        if (gripSlot < 0) {
            return;
        }

        // Whatever is held, including an empty hand or leftover food, goes to the grip's slot.
        final ItemStack grip = get(player, gripSlot);
        set(player, gripSlot, held.isEmpty() ? ItemStack.EMPTY : held);
        player.setItemInHand(InteractionHand.MAIN_HAND, grip);
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(ConsumableLoanServer::tick);

        // Always returns true, so the death proceeds after the swap is undone.
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
            if (entity instanceof ServerPlayer player) {
                restore(player);
            }

            return true;
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> restore(handler.player));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LOANS.clear());
    }

    private static void tick(final MinecraftServer server) {
        for (final ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!hasLoan(player)) {
                continue;
            }

            if (!OdmServer.isActive(player)
                    || !player.isAlive()
                    || !HarnessAccess.wearsHarness(player)) {
                restore(player);
                continue;
            }

            final ItemStack held = player.getMainHandItem();

            // An item that is in use is left in hand until its use ends.
            if (!held.isEmpty()
                    && !ConsumableCatalog.eligible(held)
                    && !player.isUsingItem()) {
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                stowOutsideHand(player, held);
            }
        }
    }
    private static void stowOutsideHand(
            final ServerPlayer player,
            final ItemStack stack
    ) {
        final int selected = player.getInventory().getSelectedSlot();

        // Only the main inventory slots 0..35 are used, skipping the selected
        // slot; whatever does not fit is dropped.
        for (int slot = 0; slot < 36 && !stack.isEmpty(); slot++) {
            if (slot == selected) {
                continue;
            }

            final ItemStack there = player.getInventory().getItem(slot);

            // An empty slot takes the whole remaining stack and ends the search.
            if (there.isEmpty()) {
                player.getInventory().setItem(slot, stack);
                return;
            }

            if (ItemStack.isSameItemSameComponents(there, stack)
                    && there.getCount() < there.getMaxStackSize()) {
                // Tops up a matching stack, e.g. 10 items onto 60 with a limit of 64 moves 4 and
                // leaves 6 to place.
                final int moved = Math.min(
                        stack.getCount(),
                        there.getMaxStackSize() - there.getCount()
                );

                there.grow(moved);
                stack.shrink(moved);
            }
        }

        if (!stack.isEmpty()) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }
    private static int findMatching(
            final ServerPlayer player,
            final ItemStack requested
    ) {
        // Main slots are searched first, then the off hand; the selected slot is skipped because
        // its item is the grip in hand.
        for (int slot = 0; slot < 36; slot++) {
            final ItemStack stack = player.getInventory().getItem(slot);

            if (slot != player.getInventory().getSelectedSlot()
                    && ConsumableCatalog.eligible(stack)
                    && ItemStack.isSameItemSameComponents(stack, requested)) {
                return slot;
            }
        }

        final ItemStack offhand = player.getOffhandItem();
        // -1 means no match was found.
        return ConsumableCatalog.eligible(offhand)
                && ItemStack.isSameItemSameComponents(offhand, requested)
                ? OFFHAND
                : -1;
    }

    private static int findGrip(final ServerPlayer player) {
        for (int slot = 0; slot < 36; slot++) {
            if (slot != player.getInventory().getSelectedSlot()
                    && player.getInventory().getItem(slot).is(ModItems.GRIP)) {
                return slot;
            }
        }

        return player.getOffhandItem().is(ModItems.GRIP) ? OFFHAND : -1;
    }

    private static ItemStack get(final ServerPlayer player, final int slot) {
        return slot == OFFHAND
                ? player.getOffhandItem()
                : player.getInventory().getItem(slot);
    }

    private static void set(
            final ServerPlayer player,
            final int slot,
            final ItemStack stack
    ) {
        if (slot == OFFHAND) {
            player.setItemInHand(InteractionHand.OFF_HAND, stack);
        } else {
            player.getInventory().setItem(slot, stack);
        }
    }
}
