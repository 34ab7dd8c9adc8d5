package dev.zallavik.aot.harness;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Menu full ("wearable inventory") :
 * - top row: harness slots 0-4.
 * - 4 left slots (5-8) on column X=8, 4 right slots (9-12) on column X=152.
 * - 3x2 belt (menu slots 13-18), active only up to the belt capacity.
 * - 27 slots du joueur + 9 hotbar.
 * Quick move treats menu slots 0-18 as one block.
 */
public class HarnessMenu extends AbstractContainerMenu {

    public static final int WIDTH = 176;
    public static final int HEIGHT = 224;

    public static final int ROW_X = 44;  // 5 columns: 44, 62, 80, 98, 116
    public static final int ROW_Y = 22;
    public static final int LEFT_BOX_X = 8;
    public static final int RIGHT_BOX_X = 152;
    public static final int BOX_Y = 18;  // 4 rows from 18 to 72

    public static final int BELT_X = 53;  // 53, 71, 89
    public static final int BELT_Y = 84;
    public static final int BELT_START = 13;
    /**
     * 13 harness slots plus 6 belt slots give 19. The player inventory starts at menu index 19.
     */
    public static final int MENU_SIZE = 19;
    public static final int INVENTORY_Y = 142;

    private final Container harness;
    private final Container belt;

    public HarnessMenu(int containerId, Inventory playerInventory) {
        // The menu type factory uses this form. It gets an owner-less harness container and a
        // fresh belt container.
        this(containerId, playerInventory, new HarnessContainer(), new BeltContainer());
    }

    public HarnessMenu(int containerId, Inventory playerInventory, Container harness) {
        this(containerId, playerInventory, harness, new BeltContainer());
    }

    public HarnessMenu(int containerId, Inventory playerInventory, Container harness, Container belt) {
        super(HarnessMenus.HARNESS, containerId);
        this.harness = harness;
        this.belt = belt;

        // Rangée du haut : slots 0-4 du harnais.
        for (int i = 0; i < 5; i++) {
            // Top row x is 44 + i*18, so 44 to 116.
            this.addSlot(new HarnessSlot(harness, i, ROW_X + i * 18, ROW_Y));
        }
        // 4 blades gauche / droite.
        for (int i = 0; i < HarnessSlots.BLADES_PER_BOX; i++) {
            // Vertical column, y = 18, 36, 54, 72.
            this.addSlot(new HarnessSlot(harness, HarnessSlots.LEFT_BLADES + i, LEFT_BOX_X, BOX_Y + i * 18));
        }
        for (int i = 0; i < HarnessSlots.BLADES_PER_BOX; i++) {
            this.addSlot(new HarnessSlot(harness, HarnessSlots.RIGHT_BLADES + i, RIGHT_BOX_X, BOX_Y + i * 18));
        }
        // 6 slots de ceinture, 3 par rangée.
        for (int i = 0; i < BeltAccess.TOOL_COUNT; i++) {
            this.addSlot(new BeltSlot(
                    belt,
                    i,
                    BELT_X + (i % 3) * 18,
                    BELT_Y + (i / 3) * 18,
                    harness
            ));
        }
        // Added after the 19 menu slots: main inventory first, then the hotbar.
        addStandardInventorySlots(playerInventory, 8, INVENTORY_Y);
    }

    @Override
    public boolean stillValid(Player player) {
        // Both containers must agree. An owner-less HarnessContainer always passes.
        return harness.stillValid(player) && belt.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack original = slot.getItem();
        ItemStack copy = original.copy();
        // Le bloc harnais+ceinture (0-18) s'échange avec l'inventaire du joueur.
        if (index < MENU_SIZE) {
            // Reverse order fills from the end of the player slots first.
            if (!this.moveItemStackTo(original, MENU_SIZE, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!this.moveItemStackTo(original, 0, MENU_SIZE, false)) {
            return ItemStack.EMPTY;
        }
        if (original.isEmpty()) {
            // Fully moved, so the source slot is emptied through setByPlayer.
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returns the stack as it was before the move. Empty means nothing moved.
        return copy;
    }

    /** Item in a harness slot, for client-side display. */
    public ItemStack harnessItem(int harnessSlot) {
        return harness.getItem(harnessSlot);
    }

    /** Item in a belt slot, for client-side display. */
    public ItemStack beltItem(int slot) {
        return belt.getItem(slot);
    }

    public static class HarnessSlot extends Slot {
        public HarnessSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return HarnessSlots.mayPlace(this.getContainerSlot(), stack);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return 1;
        }
    }

    /** Ceinture : un seul item, actif seulement sous la capacité donnée par le slot 2 du harnais. */
    public static class BeltSlot extends Slot {
        private final Container harness;

        public BeltSlot(Container belt, int slot, int x, int y, Container harness) {
            super(belt, slot, x, y);
            this.harness = harness;
        }

        @Override
        public boolean isActive() {
            // Belt slot i is active only when i is below the capacity read from harness slot 2,
            // e.g. capacity 4 enables slots 0-3.
            return this.getContainerSlot() < BeltAccess.capacity(harness.getItem(HarnessSlots.TOOL_BELT));
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // The harness view holds its own copy of the belt; it gets the edit too, so a later
            // harness edit or taking the belt out does not bring back the old tools.
            NonNullList<ItemStack> items = BeltAccess.load(harness.getItem(HarnessSlots.TOOL_BELT));
            for (int i = 0; i < BeltAccess.TOOL_COUNT; i++) items.set(i, container.getItem(i));
            BeltAccess.save(harness.getItem(HarnessSlots.TOOL_BELT), items);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // Both the default slot check and the belt container's own rule must pass.
            return super.mayPlace(stack) && container.canPlaceItem(this.getContainerSlot(), stack);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public int getMaxStackSize(ItemStack stack) {
            return 1;
        }
    }
}
