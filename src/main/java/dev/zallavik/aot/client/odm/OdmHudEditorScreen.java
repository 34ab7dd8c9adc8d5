/*
 * Lets the player drag the belt HUD group to a new spot. While dragging, it writes new offsets
 * straight into OdmHudConfig's static fields, so both the preview and the live HUD read them at
 * once. Six snapshot fields hold every offset. A successful save persists the config and refreshes
 * the snapshot, while removed copies the snapshot back unless the last action was a successful
 * save. A drag starts only when the left button is pressed inside the panel rectangle, moves
 * through clamped offset updates, and ends when that button is released.
 */
package dev.zallavik.aot.client.odm;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class OdmHudEditorScreen extends Screen {
    private final Screen parent;

    /**
     * Only the flower group can be dragged; NONE means no drag is in progress.
     */
    private enum Panel { NONE, FLOWER }
    /**
     * The offsets at open, or at the last successful save, are kept so that leaving without a
     * successful save can put them back.
     */
    private int initialBeltX = OdmHudConfig.beltX;
    private int initialBeltY = OdmHudConfig.beltY;
    private int initialGasX = OdmHudConfig.gasX;
    private int initialGasY = OdmHudConfig.gasY;
    private int initialBladesX = OdmHudConfig.bladesX;
    private int initialBladesY = OdmHudConfig.bladesY;
    private Panel dragging = Panel.NONE;
    /**
     * True only just after OdmHudConfig.save succeeded; a reset or any drag step sets it back to
     * false, and removed reads it to decide whether to revert.
     */
    private boolean saved;
    /**
     * Pointer position at the last drag step, rounded to whole pixels; each drag delta is measured
     * from here.
     */
    private int lastMouseX;
    private int lastMouseY;

    public OdmHudEditorScreen(Screen parent) {
        super(Component.translatable("kiwy_aot.hud_editor.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int buttonY = 45;
        // The two 100-pixel buttons sit 10 pixels apart, centred: Reset spans width/2-105 to
        // width/2-5 and Save spans width/2+5 to width/2+105.
        addRenderableWidget(Button.builder(Component.translatable("kiwy_aot.hud_editor.reset"), button -> {
            OdmHudConfig.reset();
            // Reset is not persisted by itself. Clearing saved means closing without Save restores
            // the offsets last saved, or held when the screen opened.
            saved = false;
        }).bounds(width / 2 - 105, buttonY, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("kiwy_aot.hud_editor.save"), button -> saveChanges())
                .bounds(width / 2 + 5, buttonY, 100, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The translucent backdrop is filled before super draws the widgets, so the buttons appear
        // on top of it.
        g.fill(0, 0, width, height, 0xB8000000);
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        g.centeredText(font, getTitle(), width / 2, 12, 0xFFFFFFFF);

        g.centeredText(font, Component.translatable("kiwy_aot.hud_editor.flower_instruction"),
                width / 2, 27, 0xFFD0D6DD);

        // The panel rectangle is recomputed every frame from the live config offsets, so a drag
        // shows at once; mouseClicked uses the same rectangle as its hit box.
        BeltFlowerLayout.Rest rest = BeltHud.rest(width, height, OdmHudConfig.beltX, OdmHudConfig.beltY);
        int groupHeight = BeltHud.groupHeight(width, height);
        drawPanel(g, rest.x(), rest.y(), rest.width(), groupHeight, dragging == Panel.FLOWER);
        // The preview needs a player; without one only the dotted outline is drawn.
        if (Minecraft.getInstance().player != null) {
            BeltHud.renderEditorPreview(g, Minecraft.getInstance().player, rest.x(), rest.y());
        }

        // The saved notice wins. The unsaved notice appears only when an offset differs from the
        // snapshot, so dragging back to the exact start shows neither.
        if (saved)
            g.centeredText(font, Component.translatable("kiwy_aot.hud_editor.saved"),
                    width / 2, 72, 0xFF8FE6A6);
        else if (initialOffsetsDiffer())
            g.centeredText(font, Component.translatable("kiwy_aot.hud_editor.unsaved"),
                    width / 2, 72, 0xFFFFD477);
    }

    /**
     * Draws a dotted outline of one-pixel dots every second pixel, brighter while selected. For w
     * = 6 the top and bottom rows get dots at x, x+2 and x+4, and the side columns skip their
     * corner rows.
     */
    private void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean selected) {
        int edge = selected ? 0xFFE8F7FF : 0xB097AABD;
        for (int px = x; px < x + w; px += 2) {
            g.fill(px, y, px + 1, y + 1, edge);
            g.fill(px, y + h - 1, px + 1, y + h, edge);
        }
        for (int py = y + 1; py < y + h - 1; py += 2) {
            g.fill(x, py, x + 1, py + 1, edge);
            g.fill(x + w - 1, py, x + w, py + 1, edge);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so pressing Reset or Save over the panel does not start a
        // drag.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (event.button() != 0) return false;
        int x = (int) event.x();
        int y = (int) event.y();
        BeltFlowerLayout.Rest rest = BeltHud.rest(width, height, OdmHudConfig.beltX, OdmHudConfig.beltY);
        if (!inside(x, y, rest.x(), rest.y(), rest.width(), BeltHud.groupHeight(width, height))) return false;

        dragging = Panel.FLOWER;
        // Rounded the same way as in mouseDragged, so the deltas add up exactly to the pointer's
        // whole-pixel travel.
        lastMouseX = (int) Math.round(event.x());
        lastMouseY = (int) Math.round(event.y());
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging == Panel.NONE || event.button() != 0)
            return super.mouseDragged(event, dragX, dragY);
        // Deltas come from absolute positions rather than dragX/dragY, so sub-pixel motion is not
        // lost between events.
        int dx = (int) Math.round(event.x()) - lastMouseX;
        int dy = (int) Math.round(event.y()) - lastMouseY;
        // The stored pointer follows the mouse even when dragOffset clamps at a screen edge, so
        // moving back moves the panel immediately.
        lastMouseX += dx;
        lastMouseY += dy;
        int w = BeltHud.groupWidth(width, height);
        int h = BeltHud.groupHeight(width, height);
        OdmHudConfig.beltX = OdmHudLayout.dragOffset(
                OdmHudConfig.beltX, dx, BeltHud.baseX(width, height), width, w);
        OdmHudConfig.beltY = OdmHudLayout.dragOffset(
                OdmHudConfig.beltY, dy, BeltHud.baseY(width, height), height, h);
        saved = false;
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Releases of other buttons, or with no drag active, fall through to the default handling.
        if (event.button() != 0 || dragging == Panel.NONE)
            return super.mouseReleased(event);
        dragging = Panel.NONE;
        return true;
    }

    @Override
    public void removed() {
        // Leaving without a successful save puts back every snapshot offset, undoing both drags
        // and Reset.
        if (!saved) restoreInitialConfig();
        super.removed();
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    private void saveChanges() {
        // A failed save leaves saved false and keeps the old snapshot, so leaving still reverts.
        saved = OdmHudConfig.save();
        if (saved) {
            // The snapshot becomes the saved values, so later changes that are not saved revert to
            // these on exit.
            initialBeltX = OdmHudConfig.beltX;
            initialBeltY = OdmHudConfig.beltY;
            initialGasX = OdmHudConfig.gasX;
            initialGasY = OdmHudConfig.gasY;
            initialBladesX = OdmHudConfig.bladesX;
            initialBladesY = OdmHudConfig.bladesY;
        }
    }

    private void restoreInitialConfig() {
        OdmHudConfig.beltX = initialBeltX;
        OdmHudConfig.beltY = initialBeltY;
        OdmHudConfig.gasX = initialGasX;
        OdmHudConfig.gasY = initialGasY;
        OdmHudConfig.bladesX = initialBladesX;
        OdmHudConfig.bladesY = initialBladesY;
    }

    /**
     * Compares all six offsets, including gas and blades, which this screen never drags.
     */
    boolean initialOffsetsDiffer() {
        return initialBeltX != OdmHudConfig.beltX
                || initialBeltY != OdmHudConfig.beltY
                || initialGasX != OdmHudConfig.gasX
                || initialGasY != OdmHudConfig.gasY
                || initialBladesX != OdmHudConfig.bladesX
                || initialBladesY != OdmHudConfig.bladesY;
    }

    /**
     * Half-open test: the right and bottom edges are outside.
     */
    private static boolean inside(int x, int y, int left, int top, int w, int h) {
        return x >= left && x < left + w && y >= top && y < top + h;
    }
}
