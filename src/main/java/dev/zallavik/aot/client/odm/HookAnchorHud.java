/*
 * Shows where each of the two hooks is anchored. For every side whose OdmClient.hookAnchor is
 * non-null, the anchor is projected to screen and a hook icon with a one-character side label is
 * drawn there. Anchors behind the camera, or outside a margin box 18 px from the sides and bounded
 * by a vertical band, are slid along the ray from the box centre onto its border and get an extra
 * bar above the icon.
 */
package dev.zallavik.aot.client.odm;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

final class HookAnchorHud {
    private HookAnchorHud() {
    }

    static void render(GuiGraphicsExtractor g) {
        for (int side = 0; side < 2; side++) {
            Vec3 anchor = OdmClient.hookAnchor(side);
            if (anchor == null) continue;
            Minecraft mc = Minecraft.getInstance();
            Camera camera = mc.gameRenderer.mainCamera();
            if (!camera.isInitialized()) continue;
            Vec3 ndc = mc.gameRenderer.projectPointToScreen(anchor);
            if (!Double.isFinite(ndc.x) || !Double.isFinite(ndc.y)) continue;
            // Behind the camera the projection comes out mirrored, so negating it points the edge
            // marker toward the anchor's true side.
            boolean behind = anchor.subtract(camera.position())
                .dot(new Vec3(camera.forwardVector())) <= 0.0;
            double nx = behind ? -ndc.x : ndc.x;
            double ny = behind ? -ndc.y : ndc.y;
            // A point almost straight behind yields no usable direction, so it is pushed
            // off-screen to the left or right according to its side.
            if (behind && Math.abs(nx) + Math.abs(ny) < 0.01) {
                nx = side == 0 ? -2.0 : 2.0;
            }
            // Vertical band the anchor markers are kept within.
            double minY = 22.0;
            // Max keeps the band from inverting on short windows.
            double maxY = Math.max(minY, g.guiHeight() - 76);
            double px = (nx + 1.0) * g.guiWidth() / 2.0;
            double py = (1.0 - ny) * g.guiHeight() / 2.0;
            boolean edge = behind || px < 18.0 || px > g.guiWidth() - 18
                || py < minY || py > maxY;
            if (edge) {
                double cx = g.guiWidth() / 2.0;
                double cy = (minY + maxY) / 2.0;
                double dx = px - cx;
                double dy = py - cy;
                if (Math.abs(dx) + Math.abs(dy) < 1.0) dx = side == 0 ? -1.0 : 1.0;
                // Largest factor along the ray that stays inside the box. For example, width 400
                // and height 240 give minY 22, maxY 164, cx 200, cy 93; a point at (500, 93) gives
                // scale = min(182/300, 71/0.001), about 0.607, putting px at 382.
                double scale = Math.min((cx - 18.0) / Math.max(0.001, Math.abs(dx)),
                    ((maxY - minY) / 2.0) / Math.max(0.001, Math.abs(dy)));
                px = cx + dx * scale;
                py = cy + dy * scale;
            }
            // The ±7 side offset keeps two anchors at the same spot from overlapping, and the
            // clamp keeps the icon inside the side margins.
            int x = (int) Math.clamp(px + (side == 0 ? -7 : 7), 18.0, g.guiWidth() - 18);
            int y = (int) Math.clamp(py, minY, maxY);
            int color = side == 0 ? 0xFF9EE4DA : 0xFFE6C58C;
            OdmHudArt.hook(g, x - 4, y - 4, color);
            String text = Component.translatable(side == 0 ? "kiwy_aot.hud.left" : "kiwy_aot.hud.right").getString();
            int labelWidth = 5;
            int labelX = OdmHudLayout.position(x - labelWidth / 2, g.guiWidth(), labelWidth);
            int labelY = Math.round(y - 17);
            // Only single-character labels can be drawn with the HUD glyphs.
            if (text.length() == 1) OdmHudArt.anchorLabel(g, labelX, labelY, text.charAt(0), color);
            // A small bar above the icon marks an anchor pinned to the edge.
            if (edge) g.fill(x - 1, y - 9, x + 2, y - 7, color);
        }
    }
}
