package dev.zallavik.aot.client.harness;

import dev.zallavik.aot.harness.HarnessMenu;
import dev.zallavik.aot.harness.HarnessSlots;
import dev.zallavik.aot.harness.OdmGas;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The harness screen.
 *
 * All of it is drawn here from plain fills: no background texture is needed, and the light source
 * is fixed top-left like every other window.
 */
public class HarnessScreen extends AbstractContainerScreen<HarnessMenu> {

    private static final int PANEL = 0xFFC6C6C6;
    private static final int LIGHT = 0xFFFFFFFF;
    private static final int SHADOW = 0xFF555555;
    private static final int SLOT_BG = 0xFF8B8B8B;
    private static final int SLOT_DARK = 0xFF373737;

    /** Label text colour. */
    private static final int TEXT = 0xFF404040;

    /** The gas meter fill and its empty background. */
    private static final int GAS = 0xFF8FD3F0;
    private static final int GAS_DARK = 0xFF2E5868;

    /** Where the gas meters are drawn, and how wide. */
    private static final int GAS_X = 44;
    private static final int GAS_W = 88;

    private static final int ODM_GAS_Y = 52;
    private static final int CANISTER_GAS_Y = 74;

    /**
     * Read by slot index 0 to 4. SLOT_HINTS must keep the same order and length, as both are read
     * under index < 5.
     */
    private static final String[] SLOT_KEYS = {"odm", "light", "tool_belt", "upgrade", "canister"};

    /** The letters the empty harness slots carry. */
    private static final String[] SLOT_HINTS = {"O", "L", "T", "M", "B"};

    public HarnessScreen(HarnessMenu menu, Inventory inventory, Component title) {
        // A 176 by 224 window; the inventory label sits at 224 - 93 = 131.
        super(menu, inventory, title, HarnessMenu.WIDTH, HarnessMenu.HEIGHT);
        inventoryLabelY = imageHeight - 93;
        // The title lines up with the gas meters.
        titleLabelX = GAS_X;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        super.extractBackground(graphics, mouseX, mouseY, a);

        int x = leftPos;
        int y = topPos;

        bevel(graphics, x, y, imageWidth, imageHeight, PANEL, LIGHT, SHADOW);

        for (Slot slot : menu.slots) {
            // Inactive slots get no frame.
            if (!slot.isActive()) {
                continue;
            }
            // The frame sits one pixel outside the 16-pixel item area. Passing the dark colour as
            // topLeft makes it sunken rather than raised.
            bevel(graphics, x + slot.x - 1, y + slot.y - 1, 18, 18,
                    SLOT_BG, SLOT_DARK, LIGHT);

            // An empty slot names what belongs in it. A filled slot draws the item and says nothing:
            // the item says what it is.
            if (slot.index < 5 && !slot.hasItem()) {
                // Offset 8 centres the letter across the 16-pixel item area.
                graphics.centeredText(font, SLOT_HINTS[slot.index],
                        x + slot.x + 8, y + slot.y + 4, 0xFF6E6E6E);
            } else if (slot.index >= HarnessMenu.BELT_START && slot.index < HarnessMenu.MENU_SIZE && !slot.hasItem()) {
                // Empty belt tool slots are numbered 1 to 6.
                graphics.centeredText(font, Integer.toString(slot.index - HarnessMenu.BELT_START + 1),
                        x + slot.x + 8, y + slot.y + 4, 0xFF6E6E6E);
            }
        }

        // Gas meters for the ODM gear and the canister.
        gasBar(graphics, x + GAS_X, y + ODM_GAS_Y,
                OdmGas.of(menu.harnessItem(HarnessSlots.ODM)), !menu.harnessItem(HarnessSlots.ODM).isEmpty());
        gasBar(graphics, x + GAS_X, y + CANISTER_GAS_Y,
                OdmGas.of(menu.harnessItem(HarnessSlots.CANISTER)), !menu.harnessItem(HarnessSlots.CANISTER).isEmpty());
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        // Labels are drawn in window-local coordinates, so GAS_X is used without leftPos. Each
        // label sits 10 pixels above its meter.
        graphics.text(font, gasLabel("odm_gas", HarnessSlots.ODM), GAS_X, 42, TEXT, false);
        graphics.text(font, gasLabel("canister_gas", HarnessSlots.CANISTER), GAS_X, 64, TEXT, false);
    }

    /** The label above a gas meter, or its "none" form when the slot is empty. */
    private Component gasLabel(String key, int slot) {
        ItemStack stack = menu.harnessItem(slot);
        if (stack.isEmpty()) {
            return Component.translatable("container.kiwy_aot.harness." + key + ".none");
        }
        return Component.translatable("container.kiwy_aot.harness." + key,
                percent(OdmGas.of(stack)));
    }

    /** Percent with one decimal at most: 37 units are 3.7%. */
    static String percent(int units) {
        if (units % 10 == 0) {
            return Integer.toString(units / 10);
        }
        return String.format("%.1f", units / 10.0);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        super.extractRenderState(graphics, mouseX, mouseY, a);
        // Empty harness slots name what belongs in them.
        Slot slot = hoveredSlot;
        if (slot != null && !slot.hasItem() && slot.index < HarnessMenu.MENU_SIZE) {
            // Indexes 0 to 4 take their own key, 5 to 12 share "blade", and 13 to 18 share
            // "belt_tool".
            String key = slot.index < 5 ? SLOT_KEYS[slot.index]
                    : slot.index < HarnessMenu.BELT_START ? "blade" : "belt_tool";
            graphics.setTooltipForNextFrame(font,
                    Component.translatable("container.kiwy_aot.harness.slot." + key),
                    mouseX, mouseY);
        }
    }

    /** A framed gauge, filled in proportion to 1000 units. */
    private static void gasBar(GuiGraphicsExtractor graphics, int x, int y, int units, boolean present) {
        // An absent item shows the plain slot grey instead of the dark gas background.
        bevel(graphics, x, y, GAS_W, 8, present ? GAS_DARK : SLOT_BG, SLOT_DARK, LIGHT);
        if (present && units > 0) {
            // At least one pixel while any gas is left.
            int w = Math.max(1, (GAS_W - 2) * units / OdmGas.MAX);
            graphics.fill(x + 1, y + 1, x + 1 + w, y + 7, GAS);
        }
    }

    /** A raised (or sunken) 3D bevel, lit from the top left. */
    private static void bevel(GuiGraphicsExtractor graphics, int x, int y,
                              int w, int h, int fill, int topLeft, int bottomRight) {
        // The top and left edges stop one pixel short, and the bottom and right edges start one
        // pixel in, so the top-right and bottom-left corners keep the fill colour.
        graphics.fill(x, y, x + w, y + h, fill);
        graphics.fill(x, y, x + w - 1, y + 1, topLeft);
        graphics.fill(x, y, x + 1, y + h - 1, topLeft);
        graphics.fill(x + 1, y + h - 1, x + w, y + h, bottomRight);
        graphics.fill(x + w - 1, y + 1, x + w, y + h, bottomRight);
    }
}
