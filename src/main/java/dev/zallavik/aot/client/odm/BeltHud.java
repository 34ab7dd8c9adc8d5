/*
 * Draws the worn belt as a hex flower on the HUD: render decides whether the overlay shows and
 * places it at the resting corner plus the configured offsets, and drawFlower fills seven cells
 * from the held item and the belt's stored stacks and paints them in three passes. The editor
 * preview and consumables mode reuse the same cell drawing. All cell geometry is in unscaled
 * layout units, mapped to the screen by one translate-and-scale around the flower's centre.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.harness.BeltAccess;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.odm.ConsumableCatalog;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** HUD overlay showing the worn belt's tool cells. */
public final class BeltHud {

    /**
     * Outer cells carry keys 2 to 7 and outer indexes 0 to 5; the centre has key 1 and outerIndex
     * -1, and drawCell tells it apart by its key.
     */
    private record Cell(int x, int y, ItemStack stack, int key, boolean selected, boolean disabled, int outerIndex) {}

    private BeltHud() {}

    public static boolean isEnabled() { return true; }

    public static void register() {
        HudElementRegistry.addLast(KiwyAot.id("belt"), (g, delta) -> render(g));
        OdmGauges.register();
    }

    private static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.isAlive() || !OdmClient.isActive()) return;
        if (mc.gui.hud.isHidden() || mc.gui.screen() != null || mc.getDebugOverlay().showDebugScreen()) return;
        if (BeltRadialMenu.isOpen() || BeltRadialMenu.animation().progress() > 0.0) return;
        BeltFlowerLayout.Rest rest = rest(
                g.guiWidth(), g.guiHeight(), OdmHudConfig.beltX, OdmHudConfig.beltY);
        // Focus -1 makes the highlight follow the belt's active slot, and alpha 0xFF selects the
        // opaque atlas.
        drawFlower(g, mc.player, rest.centerX(), rest.centerY(), rest.scale(), -1, 0xFF);
    }

    static void renderEditorPreview(GuiGraphicsExtractor g, Player player, int x, int y) {
        // The preview takes x, y as the diagram's top-left corner and converts it to the centre
        // drawFlower expects, using the resting HUD scale.
        float scale = BeltFlowerLayout.scaleFor(g.guiWidth(), g.guiHeight());
        int scaledWidth = Math.round(BeltFlowerLayout.WIDTH * scale);
        int scaledHeight = Math.round(BeltFlowerLayout.HEIGHT * scale);
        drawFlower(g, player, x + scaledWidth / 2, y + scaledHeight / 2,
                scale, -1, 0xFF);
    }

    static BeltFlowerLayout.Rest rest(int screenW, int screenH, int offX, int offY) {
        BeltFlowerLayout.Rest base = BeltFlowerLayout.atRest(screenW, screenH);
        // The offset is applied to the corner and clamped to keep the box EDGE_MARGIN inside the
        // screen; the inner max stops the upper bound dropping below the lower one on a screen
        // narrower than the box, which would make Math.clamp throw.
        int x = Math.clamp(base.x() + offX, BeltFlowerLayout.EDGE_MARGIN, Math.max(
                BeltFlowerLayout.EDGE_MARGIN, screenW - BeltFlowerLayout.EDGE_MARGIN - base.width()));
        int y = Math.clamp(base.y() + offY, BeltFlowerLayout.EDGE_MARGIN, Math.max(
                BeltFlowerLayout.EDGE_MARGIN, screenH - BeltFlowerLayout.EDGE_MARGIN - base.height()));
        return new BeltFlowerLayout.Rest(x, y, base.width(), base.height(),
                x + base.width() / 2, y + base.height() / 2, base.scale());
    }
    /**
     * These report the resting box without the user offsets.
     */
    static int groupWidth(int sw, int sh) { return BeltFlowerLayout.atRest(sw, sh).width(); }
    static int groupHeight(int sw, int sh) { return BeltFlowerLayout.atRest(sw, sh).height(); }
    static int baseX(int sw, int sh) { return BeltFlowerLayout.atRest(sw, sh).x(); }
    static int baseY(int sw, int sh) { return BeltFlowerLayout.atRest(sw, sh).y(); }

    static void drawFlower(GuiGraphicsExtractor g, Player player, int cx, int cy, float scale, int focus, int alpha) {
        drawFlower(g, player, cx, cy, scale, focus, alpha, false);
    }

    static void drawFlower(GuiGraphicsExtractor g, Player player, int cx, int cy,
                           float scale, int focus, int alpha, boolean keepGripRegardlessOfHand) {
        ItemStack belt = BeltAccess.worn(player);
        int slots = BeltAccess.capacity(belt);
        NonNullList<ItemStack> stored = BeltAccess.load(belt);
        int active = belt.getOrDefault(HarnessComponents.BELT_ACTIVE, 0);
        ItemStack hand = player.getMainHandItem();
        ItemStack centre = hand;
        // The centre shows the held item; a fresh grip stands in when the hand is empty while the
        // centre is the active slot, or when the caller asks for a grip and the hand holds
        // something else.
        if ((centre.isEmpty() && active == 0)
                || (keepGripRegardlessOfHand && !hand.is(ModItems.GRIP))) {
            centre = new ItemStack(ModItems.GRIP);
        }
        List<Cell> cells = new ArrayList<>(7);
        cells.add(new Cell(0, 0, centre, 1, active == 0, false, -1));
        for (int i = 0; i < 6; i++) {
            int x = BeltFlowerLayout.toolX(i);
            int y = BeltFlowerLayout.toolY(i);
            // Cells past the belt's capacity stay empty, use the disabled hex and get no key
            // label.
            boolean exists = i < slots;
            ItemStack stack = exists ? stored.get(i) : ItemStack.EMPTY;
            // The active outer slot shows the held item instead of its stored stack whenever the
            // hand is not empty.
            if (active == i + 1 && !hand.isEmpty()) stack = hand;
            cells.add(new Cell(x, y, stack, i + 2,
                    focus >= 0 ? focus == i + 1 : active == i + 1, !exists, i));
        }
        // The centre is rebuilt so its highlight follows focus the same way as the outer cells.
        cells.set(0, new Cell(0, 0, centre, 1, focus >= 0 ? focus == 0 : active == 0, false, -1));

        // All hex backgrounds go first, then icons and labels, then outlines, so no outline is
        // covered by a neighbour's hex or icon.
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        g.pose().scale(scale, scale);
        for (Cell cell : cells) {
            int sx = cell.disabled ? BeltHudSprites.HEX_DISABLED_X : BeltHudSprites.HEX_NORMAL_X;
            int sy = cell.disabled ? BeltHudSprites.HEX_DISABLED_Y : BeltHudSprites.HEX_NORMAL_Y;
            int sw = cell.disabled ? BeltHudSprites.HEX_DISABLED_W : BeltHudSprites.HEX_NORMAL_W;
            int sh = cell.disabled ? BeltHudSprites.HEX_DISABLED_H : BeltHudSprites.HEX_NORMAL_H;
            // Each 28x17 atlas hex is stretched to the 56x34 cell, placed with its top-left half a
            // cell up and left of the cell centre.
            sprite(g, sx, sy, sw, sh, BeltFlowerLayout.CELL_W, BeltFlowerLayout.CELL_H,
                    cell.x - BeltFlowerLayout.CELL_W / 2, cell.y - BeltFlowerLayout.CELL_H / 2, alpha);
        }
        for (Cell cell : cells) drawCell(g, cell);
        for (Cell cell : cells) if (cell.selected) drawActiveOutline(g, cell.x, cell.y, alpha);
        g.pose().popMatrix();
    }

    // Consumables-mode rendering: centre cell plus six item cells.
    public static void drawConsumablesFlower(GuiGraphicsExtractor g, List<ConsumableCatalog.Entry> entries, int cx, int cy, float scale, int selected, int alpha) {
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        g.pose().scale(scale, scale);
        // Index 0 is the centre, which gets only a background here; indexes 1 to 6 map to outer
        // cells 0 to 5, while selected counts outer cells from 0.
        for (int i = 0; i < 7; i++) {
            int x = i == 0 ? 0 : BeltFlowerLayout.toolX(i - 1);
            int y = i == 0 ? 0 : BeltFlowerLayout.toolY(i - 1);
            boolean selectedCell = i > 0 && i - 1 == selected;
            int sx = selectedCell ? BeltHudSprites.HEX_SELECTED_X : BeltHudSprites.HEX_NORMAL_X;
            int sy = selectedCell ? BeltHudSprites.HEX_SELECTED_Y : BeltHudSprites.HEX_NORMAL_Y;
            int sw = selectedCell ? BeltHudSprites.HEX_SELECTED_W : BeltHudSprites.HEX_NORMAL_W;
            int sh = selectedCell ? BeltHudSprites.HEX_SELECTED_H : BeltHudSprites.HEX_NORMAL_H;
            sprite(g, sx, sy, sw, sh, BeltFlowerLayout.CELL_W, BeltFlowerLayout.CELL_H,
                    x - BeltFlowerLayout.CELL_W / 2, y - BeltFlowerLayout.CELL_H / 2, alpha);
        }
        for (int i = 0; i < Math.min(6, entries.size()); i++) {
            ConsumableCatalog.Entry entry = entries.get(i);
            int x = BeltFlowerLayout.toolX(i);
            int y = BeltFlowerLayout.toolY(i);
            ItemStack stack = entry.stack();
            int iconSize = 24;
            g.pose().pushMatrix();
            // A 16-pixel item at 1.5 scale fills 24 pixels, so shifting by half of that centres it
            // on the cell; at most six entries are drawn.
            g.pose().translate(x - iconSize / 2, y - iconSize / 2);
            g.pose().scale(1.5f, 1.5f);
            g.item(stack, 0, 0);
            g.pose().popMatrix();
            String count = entry.count() > 1 ? Integer.toString(entry.count()) : "";
            if (!count.isEmpty()) text(g, count, x + 8, y + 7, 0xFFF2EBDD);
        }
        if (selected >= 0 && selected < 6) drawActiveOutline(g, BeltFlowerLayout.toolX(selected), BeltFlowerLayout.toolY(selected), alpha);
        g.pose().popMatrix();
    }

    private static void drawCell(GuiGraphicsExtractor g, Cell cell) {
        int x = cell.x, y = cell.y;
        if (!cell.stack.isEmpty()) {
            // Centre items draw at 32 pixels and outer ones at 24, shifted by half their size to
            // sit centred.
            float scale = cell.key == 1 ? 2.0f : 1.5f;
            int size = Math.round(16 * scale);
            g.pose().pushMatrix();
            g.pose().translate(x - size / 2, y - size / 2);
            g.pose().scale(scale, scale);
            g.item(cell.stack, 0, 0);
            g.pose().popMatrix();
        }
        if (!cell.disabled && cell.key != 1) {
            int labelX;
            int labelY;
            switch (cell.outerIndex) {
                case 0 -> { labelX = x - 18; labelY = y - 13; }
                case 1 -> { labelX = x + 16; labelY = y - 12; }
                case 2 -> { labelX = x + 16; labelY = y + 4; }
                case 3 -> { labelX = x - 18; labelY = y + 5; }
                case 4 -> { labelX = x - 21; labelY = y + 4; }
                default -> { labelX = x - 21; labelY = y - 12; }
            }
            text(g, Integer.toString(cell.key), labelX, labelY, 0xFFE0E0D8);
        }

        // Compact durability strip: shown only for damaged items.
        if (!cell.stack.isEmpty() && cell.stack.isDamageableItem() && cell.stack.isDamaged()) {
            int max = Math.max(1, cell.stack.getMaxDamage());
            int left = Math.max(0, max - cell.stack.getDamageValue());
            int width = 24;
            int sx = x - width / 2;
            int sy = y + BeltFlowerLayout.CELL_H / 2 - 3;
            // Green above three quarters left, orange above one quarter, red otherwise; with max
            // 100 and damage 60, left is 40, so the strip is orange and 24*40/100 = 9 pixels long.
            int color = left * 4 > max * 3 ? 0xFF63D77D : left * 4 > max ? 0xFFFFA33C : 0xFFE74740;
            g.fill(sx, sy, sx + width, sy + 1, 0xAA241914);
            if (left > 0) g.fill(sx, sy, sx + width * left / max, sy + 1, color);
        }
    }

    private static void drawActiveOutline(GuiGraphicsExtractor g, int x, int y, int alpha) {
        // Vertices of a flat-topped hexagon matching the cell: side points half the width out, top
        // and bottom edges a quarter width either side of centre and half the height away; the
        // first vertex is repeated to close the shape.
        int hw = BeltFlowerLayout.CELL_W / 2;
        int dx = BeltFlowerLayout.CELL_W / 4;
        int dy = BeltFlowerLayout.CELL_H / 2;
        int[][] v = {
                {x - hw, y}, {x - dx, y - dy}, {x + dx, y - dy},
                {x + hw, y}, {x + dx, y + dy}, {x - dx, y + dy}, {x - hw, y}
        };
        for (int i = 0; i < v.length - 1; i++) line(g, v[i][0], v[i][1], v[i + 1][0], v[i + 1][1], alpha);
    }

    private static void line(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int alpha) {
        // Integer Bresenham line covering every octant, plotting each pixel as a 1x1 fill until
        // the end point; sx and sy let lines run right-to-left or upward.
        int dx = Math.abs(x1 - x0), sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0), sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            // The clamped alpha becomes the top byte over the fixed RGB 0xC9A14A, so outlines fade
            // with alpha while hex sprites only switch atlas.
            g.fill(x0, y0, x0 + 1, y0 + 1, (Math.clamp(alpha, 0, 255) << 24) | 0x00C9A14A);
            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 >= dy) { err += dy; x0 += sx; }
            if (e2 <= dx) { err += dx; y0 += sy; }
        }
    }

    private static void sprite(GuiGraphicsExtractor g, int sx, int sy, int sw, int sh, int dw, int dh, int x, int y, int alpha) {
        // Any alpha below 255 selects the separate faded atlas rather than tinting the sprite.
        var texture = alpha >= 255
                ? BeltHudSprites.TEXTURE
                : BeltHudSprites.TEXTURE_FADED;
        // Source pixels are divided by the atlas size to get 0-to-1 texture coordinates, such as
        // 2/298 to 30/298 across for the normal hex.
        g.blit(texture, x, y, x + dw, y + dh,
                sx / (float) BeltHudSprites.ATLAS_WIDTH, (sx + sw) / (float) BeltHudSprites.ATLAS_WIDTH,
                sy / (float) BeltHudSprites.ATLAS_HEIGHT, (sy + sh) / (float) BeltHudSprites.ATLAS_HEIGHT);
    }

    private static void text(GuiGraphicsExtractor g, String s, int x, int y, int color) {
        g.text(Minecraft.getInstance().font, s, x, y, color, true);
    }

}
