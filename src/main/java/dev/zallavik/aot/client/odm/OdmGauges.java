/*
 * Draws a bottom-left HUD group of two blade rows and one gas row for a player using ODM gear. The
 * registered layer checks visibility, picks a position, and calls draw. draw reads the worn belt
 * and the hands to find each grip's blade, then paints both blade rows and the gas row under one
 * horizontal stretch. Each row paints its fill rectangles first, then the atlas frame from
 * OdmGaugeSprites, then a text label. renderEditorPreview shares draw so a layout editor can show
 * the same picture at any position.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.harness.BeltAccess;
import dev.zallavik.aot.harness.HarnessAccess;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.harness.HarnessServer;
import dev.zallavik.aot.odm.OdmLink;
import dev.zallavik.aot.odm.OdmRules;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Bottom-left gauges for blade count/durability and gas tank. */
public final class OdmGauges {
    private static final int ROW_GAP = 11;
    private static final int GAS_GAP = 22;
    /**
     * Vertical extent of the group: two blade rows plus the gas row below them.
     */
    private static final int HEIGHT = 35;
    /**
     * Design width that draw stretches to the requested width.
     */
    static final int GROUP_WIDTH = 106;

    private OdmGauges() {}

    public static void register() {
        HudElementRegistry.addLast(KiwyAot.id("odm_gauges"), (g, delta) -> {
            Minecraft mc = Minecraft.getInstance();
            // Nothing is drawn when the player is missing or dead, ODM is inactive, the HUD is
            // hidden, a screen is open, or the debug overlay is shown.
            if (mc.player == null || !mc.player.isAlive()
                    || !OdmClient.isActive()
                    || mc.gui.hud.isHidden() || mc.gui.screen() != null
                    || mc.getDebugOverlay().showDebugScreen()) {
                return;
            }
            // The group is 140 px at the scale BeltFlowerLayout gives for this GUI size.
            int width = Math.round(140.0F * BeltFlowerLayout.scaleFor(
                    g.guiWidth(), g.guiHeight()));
            int x = 6;
            int y = g.guiHeight() - 6 - HEIGHT;
            // Left end of a 182-px bar centred on screen. Example: a 320-wide GUI gives 69, and
            // with width 140 the group reaches 146 > 69, so y becomes the lower of h-41 and h-55,
            // which is h-55.
            int healthLeft = g.guiWidth() / 2 - 91;
            if (x + width > healthLeft) y = Math.min(y, g.guiHeight() - 55);
            draw(g, mc.player, x, y, width);
        });
    }

    /**
     * Skips every visibility and placement check and draws at the caller's position.
     */
    static void renderEditorPreview(GuiGraphicsExtractor g, Player player, int x, int y, int width) {
        draw(g, player, x, y, width);
    }

    private static void draw(GuiGraphicsExtractor g, Player player, int x, int y, int width) {
        ItemStack belt = BeltAccess.worn(player);
        var contents = BeltAccess.load(belt);
        // The item at index 6 of the belt is used as the right grip whenever the main hand holds
        // no grip.
        ItemStack holstered = contents.get(6);
        ItemStack leftGrip = player.getOffhandItem();
        ItemStack rightGrip = player.getMainHandItem().is(ModItems.GRIP)
                ? player.getMainHandItem() : holstered;
        // reserves[0] is drawn beside the left row and reserves[1] beside the right row.
        int[] reserves = HarnessAccess.bladeCounts(player);

        g.pose().pushMatrix();
        g.pose().translate(x, y);
        // Only x is scaled, so rows keep their height. Example: width 140 gives a factor of about
        // 1.32.
        g.pose().scale(width / (float) GROUP_WIDTH, 1.0f);
        ItemStack right = rightGrip.is(ModItems.GRIP)
                ? HarnessServer.mountedBlade(rightGrip) : ItemStack.EMPTY;
        // With no grip in the offhand, the left row shows the right grip's spare blade; with no
        // grip in either hand, both rows show broken.
        ItemStack left = leftGrip.is(ModItems.GRIP)
                ? HarnessServer.mountedBlade(leftGrip)
                : rightGrip.is(ModItems.GRIP)
                        ? HarnessServer.spareBlade(rightGrip) : ItemStack.EMPTY;
        drawBlade(g, left, reserves[0], 0, 0);
        drawBlade(g, right, reserves[1], 0, ROW_GAP);
        drawGas(g, player, 0, GAS_GAP);
        g.pose().popMatrix();
    }

    private static void drawBlade(GuiGraphicsExtractor g, ItemStack blade,
            int reserve, int x, int y) {
        // A blade lasts 50 uses.
        int spent = blade.isEmpty() ? OdmRules.BLADE_HITS
                : blade.getOrDefault(HarnessComponents.BLADE_USES, 0);
        // The clamp keeps remaining in 0..BLADE_HITS even when the stored use count is negative or
        // larger than the limit.
        int remaining = Math.clamp(OdmRules.BLADE_HITS - spent, 0, OdmRules.BLADE_HITS);
        int spriteX, spriteY, spriteW;
        if (blade.isEmpty() || remaining == 0) {
            spriteX = OdmGaugeSprites.BLADE_BROKEN_X;
            spriteY = OdmGaugeSprites.BLADE_BROKEN_Y;
            spriteW = OdmGaugeSprites.BLADE_BROKEN_W;
        } else {
            spriteX = OdmGaugeSprites.BLADE_BAR_X;
            spriteY = OdmGaugeSprites.BLADE_BAR_Y;
            spriteW = OdmGaugeSprites.BLADE_BAR_W;
            int fillX = OdmGaugeSprites.BLADE_BAR_FILL_X;
            int fillY = OdmGaugeSprites.BLADE_BAR_FILL_Y;
            int fillW = OdmGaugeSprites.BLADE_BAR_FILL_W;
            int fillH = OdmGaugeSprites.BLADE_BAR_FILL_H;
            // Example: 30 uses remaining gives round(50 × 30 / 50) = 30 px of fill; 0 px skips
            // painting.
            int fill = Math.round(fillW * remaining / 50.0F);
            if (fill > 0) {
                g.fill(x + fillX, y + fillY, x + fillX + fill,
                        y + fillY + fillH, 0xffe6e9ec);
                // The second row is a darker shade painted over the lower pixel of the fill.
                g.fill(x + fillX, y + fillY + 1, x + fillX + fill, y + fillY + 2,
                        0xffc4c9cf);
            }
        }
        // The frame is drawn after the fill, so it sits on top of it.
        sprite(g, spriteX, spriteY, spriteW, OdmGaugeSprites.BLADE_BAR_H, x, y);
        int reserveX = x + OdmGaugeSprites.BLADE_BAR_W + 3;
        // Exactly four slanted pips are drawn, and the first `reserve` of them are lit. A reserve
        // above four still lights only four; the text shows the exact count.
        for (int i = 0; i < 4; i++) {
            int sx = reserveX + i * 5;
            int color = i < reserve ? 0xffe6d3ad : 0xff665a4a;
            g.pose().pushMatrix();
            g.pose().translate(sx + 2, y + 5);
            g.pose().rotate(-0.55f);
            g.fill(-1, -2, 2, 3, color);
            g.pose().popMatrix();
        }
        // The "×n" count turns red at zero.
        text(g, "\u00D7" + reserve, reserveX + 23, y + 1,
                reserve == 0 ? 0xffff514a : 0xfff5e8d6);
    }

    private static void drawGas(GuiGraphicsExtractor g, Player player, int x, int y) {
        // Gas is read as a fraction of 1000 and clamped. Example: 150 gives 0.15, which is under
        // 0.20, so the fill and label switch to red tones.
        float ratio = Math.clamp(OdmLink.gas(player) / 1000.0F, 0f, 1f);
        int sx = OdmGaugeSprites.GAS_BAR_X, sy = OdmGaugeSprites.GAS_BAR_Y;
        int fx = x + OdmGaugeSprites.GAS_BAR_FILL_X, fy = y + OdmGaugeSprites.GAS_BAR_FILL_Y;
        int fw = OdmGaugeSprites.GAS_BAR_FILL_W;
        // Example: a ratio of 0.5 fills round(34 × 0.5) = 17 px.
        int fill = Math.round(fw * ratio);
        int normal = ratio < .20f ? 0xffe5483f : 0xffe6e9ec;
        int shade = ratio < .20f ? 0xffc62a31 : 0xffc4c9cf;
        int shine = ratio < .20f ? 0xffff736a : 0xfff7f8f9;
        if (fill > 0) {
            g.fill(fx, fy, fx + fill, fy + OdmGaugeSprites.GAS_BAR_FILL_H, normal);
            // Shades the lower rows of the fill, leaving the top row in the normal colour.
            g.fill(fx, fy + 1, fx + fill, fy + OdmGaugeSprites.GAS_BAR_FILL_H, shade);
        }
        sprite(g, sx, sy, OdmGaugeSprites.GAS_BAR_W, OdmGaugeSprites.GAS_BAR_H, x, y);
        // Example: a ratio of 0.456 is shown as "46%".
        text(g, Math.round(ratio * 100) + "%",
                x + OdmGaugeSprites.GAS_BAR_W + 3, y + 2,
                ratio < .20f ? 0xffff655d : 0xfff5f4ef);
    }

    private static void sprite(GuiGraphicsExtractor g, int sx, int sy, int sw,
            int sh, int x, int y) {
        // Converts atlas pixels to 0..1 texture coordinates. Example: the blade bar samples u from
        // 2/142 to 70/142 and draws sw×sh screen pixels at (x, y).
        g.blit(OdmGaugeSprites.TEXTURE, x, y, x + sw, y + sh,
                sx / (float) OdmGaugeSprites.ATLAS_WIDTH,
                (sx + sw) / (float) OdmGaugeSprites.ATLAS_WIDTH,
                sy / (float) OdmGaugeSprites.ATLAS_HEIGHT,
                (sy + sh) / (float) OdmGaugeSprites.ATLAS_HEIGHT);
    }

    private static void text(GuiGraphicsExtractor g, String text, int x, int y, int color) {
        g.text(Minecraft.getInstance().font, text, x, y, color, true);
    }
}
