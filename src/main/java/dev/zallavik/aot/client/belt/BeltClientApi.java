/*
 * Gives HUD code a read-only snapshot of the player's worn belt and a way to ask the server to
 * change the active belt slot. toolCells reads capacity, stored items and the active index through
 * BeltAccess and builds one immutable cell per tool slot. requestHotbarSlot checks the requested
 * slot against range, ODM state and capacity before it sends a BeltActionPayload.
 */
package dev.zallavik.aot.client.belt;

import dev.zallavik.aot.client.odm.OdmClient;
import dev.zallavik.aot.harness.BeltAccess;
import dev.zallavik.aot.harness.BeltActionPayload;
import dev.zallavik.aot.harness.HarnessComponents;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side view of the worn belt for HUD code: per-slot cells and
 * requests to switch the active slot.
 */
public final class BeltClientApi {
    /**
     * LOCKED marks slots beyond the belt's capacity, and it marks every slot when there is no
     * player.
     */
    public enum State { EMPTY, LOCKED, AVAILABLE }

    /**
     * The stack is copied when a cell is built and again each time it is read, so no holder of a
     * cell can change the stack inside it.
     */
    public record ToolCell(int index, State state, ItemStack stack) {
        public ToolCell {
            stack = stack.copy();
        }

        @Override
        public ItemStack stack() {
            return stack.copy();
        }
    }

    private BeltClientApi() {}

    public static List<ToolCell> toolCells() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return lockedCells();
        ItemStack belt = BeltAccess.worn(mc.player);
        int capacity = BeltAccess.capacity(belt);
        NonNullList<ItemStack> stored = BeltAccess.load(belt);
        // The active value is one-based, and 0 means no slot is active, so slot i is active when
        // the value equals i + 1.
        int active = belt.getOrDefault(HarnessComponents.BELT_ACTIVE, 0);
        List<ToolCell> cells = new ArrayList<>(BeltAccess.TOOL_COUNT);
        // Slots beyond the belt's capacity are reported as locked; the active
        // slot's tool is shown from the main hand while it is drawn.
        for (int i = 0; i < BeltAccess.TOOL_COUNT; i++) {
            ItemStack item = i < capacity ? stored.get(i) : ItemStack.EMPTY;
            // The main-hand item is substituted only when the active slot's stored stack is empty.
            if (i < capacity && active == i + 1 && item.isEmpty())
                item = mc.player.getMainHandItem();
            State state = i >= capacity ? State.LOCKED
                    : item.isEmpty() ? State.EMPTY : State.AVAILABLE;
            cells.add(new ToolCell(i, state, item));
        }
        // The result is an unmodifiable list with one cell for each index from 0 up to TOOL_COUNT.
        return List.copyOf(cells);
    }

    public static boolean requestHotbarSlot(int hotbarSlot) {
        // Valid values run from 0 to TOOL_COUNT inclusive.
        if (hotbarSlot < 0 || hotbarSlot > BeltAccess.TOOL_COUNT) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !OdmClient.isActive()) return false;
        int capacity = BeltAccess.capacity(BeltAccess.worn(mc.player));
        // Slot 0 skips the capacity check. For example, with capacity 2, slot 3 is refused and
        // slot 2 is sent.
        if (hotbarSlot > 0 && (capacity == 0 || hotbarSlot > capacity)) return false;
        // A true result means only that the request was sent.
        ClientPlayNetworking.send(new BeltActionPayload(hotbarSlot));
        return true;
    }

    private static List<ToolCell> lockedCells() {
        List<ToolCell> cells = new ArrayList<>(BeltAccess.TOOL_COUNT);
        for (int i = 0; i < BeltAccess.TOOL_COUNT; i++)
            cells.add(new ToolCell(i, State.LOCKED, ItemStack.EMPTY));
        return List.copyOf(cells);
    }
}
