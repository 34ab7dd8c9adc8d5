// Stand-in for the game's AbstractContainerMenu (plain host stub).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.util.Prediction;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;
    public final List<Slot> slots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    /**
     * Does nothing in this stub, while the game sends changed slots and data to the menu's
     * listeners and its remote copy.
     */
    public void broadcastChanges() {
    }

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /**
     * A click on a slot: a shift-click quick-moves its stack; a plain click picks the stack up
     * (button 1: half), puts the carried stack down (button 1: one), adds to a like stack, or swaps.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Ignores any id outside the slot list, unlike the game, where a click outside the window
        // drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
            return;
        }
        ItemStack there = slot.getItem();
        if (carried.isEmpty()) {
            if (there.isEmpty()) return;
            carried = there.split(button == 0 ? there.getCount() : (there.getCount() + 1) / 2);
            if (there.isEmpty()) slot.set(ItemStack.EMPTY);
            slot.onTake(player, carried);
        } else if (!slot.mayPlace(carried)) {
            return;
        } else if (there.isEmpty() || ItemStack.isSameItemSameComponents(carried, there)) {
            int room = slot.getMaxStackSize(carried) - there.getCount();
            int amount = Math.min(room, button == 0 ? carried.getCount() : 1);
            if (amount <= 0) return;
            if (there.isEmpty()) {
                slot.setByPlayer(carried.split(amount));
            } else {
                there.grow(amount);
                carried.shrink(amount);
                slot.setChanged();
            }
        } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
            slot.setByPlayer(carried);
            carried = there;
            slot.onTake(player, there);
        }
    }

    /** The menu is closed: the carried stack goes back to the inventory. */
    public void removed(Player player) {
        // Puts the stack back on either side here, while the game does this only on the server and
        // drops the stack instead when the player is dead or has left.
        if (!carried.isEmpty()) player.getInventory().placeItemBackInInventory(carried, Prediction.SERVER_ONLY);
        carried = ItemStack.EMPTY;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected void addStandardInventorySlots(Inventory inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            boolean intoEmpty = pass == 1;
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.getItem();
                if (intoEmpty) {
                    if (there.isEmpty() && slot.mayPlace(stack)) {
                        int limit = slot.getMaxStackSize(stack);
                        slot.setByPlayer(stack.split(Math.min(limit, stack.getCount())));
                        moved = true;
                    }
                } else if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int room = slot.getMaxStackSize(there) - there.getCount();
                    if (room > 0) {
                        int amount = Math.min(room, stack.getCount());
                        there.grow(amount);
                        stack.shrink(amount);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        return moved;
    }
}
