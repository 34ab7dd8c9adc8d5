/*
 * Makes room for ODM HUD elements and draws them. While OdmClient reports ODM active, the vanilla
 * health, armor, food, air, mount, info, experience-level and overlay-message layers, plus the
 * held-item tooltip, are wrapped to draw 22 px lower. A separate last layer then draws the blade
 * and gas panels, the hook reticle, anchor markers and strike markers. The blade and gas panels
 * are skipped whenever the belt HUD is enabled. Panel positions come from OdmHudConfig offsets
 * passed through OdmHudLayout.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.harness.HarnessAccess;
import dev.zallavik.aot.odm.OdmLink;
import dev.zallavik.aot.odm.OdmRules;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** Blade/gas HUD: shifts the vanilla survival bars down by the hotbar height while ODM is active. */
public final class OdmHud {
    private static final int HOTBAR_HEIGHT = 22;

    private OdmHud() {}

    public static void register() {
        // Reads the saved offsets once at registration; render uses them on every frame.
        OdmHudConfig.load();
        Identifier REPLACED_BARS[] = {
                VanillaHudElements.HEALTH_BAR,
                VanillaHudElements.ARMOR_BAR,
                VanillaHudElements.FOOD_BAR,
                VanillaHudElements.AIR_BAR,
                VanillaHudElements.MOUNT_HEALTH,
                VanillaHudElements.INFO_BAR,
                VanillaHudElements.EXPERIENCE_LEVEL,
                VanillaHudElements.OVERLAY_MESSAGE
        };
        for (Identifier bar : REPLACED_BARS)
            HudElementRegistry.replaceElement(bar, original -> vitalLayer(original, bar));
        HudElementRegistry.replaceElement(VanillaHudElements.HELD_ITEM_TOOLTIP,
                original -> (graphics, delta) -> {
                    // Unlike the vital layers, the tooltip is dropped entirely while ODM is active
                    // and the HUD is hidden.
                    if (!OdmClient.isActive())
                        original.extractRenderState(graphics, delta);
                    else if (!Minecraft.getInstance().gui.hud.isHidden()) {
                        graphics.pose().pushMatrix();
                        graphics.pose().translate(0, HOTBAR_HEIGHT);
                        original.extractRenderState(graphics, delta);
                        graphics.pose().popMatrix();
                    }
                });
        HudElementRegistry.addLast(KiwyAot.id("odm"), (graphics, delta) -> render(graphics));
    }

    private static HudElement vitalLayer(HudElement original, Identifier layer) {
        return (graphics, delta) -> {
            // Inactive ODM or a hidden HUD leaves the layer at its vanilla position.
            if (!OdmClient.isActive())
                original.extractRenderState(graphics, delta);
            else if (Minecraft.getInstance().gui.hud.isHidden())
                original.extractRenderState(graphics, delta);
            else {
                // The push/pop pair keeps the shift from leaking into later layers.
                graphics.pose().pushMatrix();
                graphics.pose().translate(0, HOTBAR_HEIGHT);
                original.extractRenderState(graphics, delta);
                graphics.pose().popMatrix();
            }
        };
    }

    private static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        // Spectators are excluded here as well as dead or missing players.
        if (mc.player == null || !mc.player.isAlive() || mc.player.isSpectator()
                || mc.gui.hud.isHidden() || mc.gui.screen() != null
                || mc.getDebugOverlay().showDebugScreen()) return;
        boolean creative = mc.player.isCreative();
        int gas = OdmLink.gas(mc.player);
        // Creative players always see a full gauge labelled with an infinity sign instead of a
        // percentage.
        float ratio = creative ? 1f : gas / 1000.0F;
        String label = creative
                ? "\u221E"
                : OdmRules.percent(gas) + "%";
        boolean active = OdmClient.isActive();

        // Blades and gas are drawn here only while the belt HUD is off.
        int w = g.guiWidth();
        int h = g.guiHeight();
        boolean flowerActive = active && BeltHud.isEnabled();
        if (active) {
            if (!flowerActive) {
                // The panel is sized for the text "50/50".
                int bladesPanelWidth = OdmHudLayout.bladesPanelWidth(
                        mc.font.width("50/50"));
                int x = OdmHudLayout.bladesX(w, OdmHudConfig.bladesX,
                        bladesPanelWidth);
                int y = OdmHudLayout.bladesY(w, h, OdmHudConfig.bladesY);
                g.pose().pushMatrix();
                // Contents are inset 3 px inside the panel.
                g.pose().translate(x + 3, y + 3);
                OdmStatusArt.blade(g, mc.player.getOffhandItem(), 0, 0);
                // The right blade is 40 px right of the left one, and each reserve count sits one
                // pixel right of its blade.
                OdmStatusArt.blade(g, mc.player.getMainHandItem(), 40, 0);
                int[] reserve = HarnessAccess.bladeCounts(mc.player);
                reserve(g, mc, 1, reserve[0]);
                reserve(g, mc, 41, reserve[1]);
                g.pose().popMatrix();
            }
            HookAimReticle.render(g);
            HookAnchorHud.render(g);
            OdmStrikes.renderMarkers(g);
        }
        // The gas panel shows whenever the player has ODM gear, even when ODM is inactive, unless
        // the belt HUD replaces it.
        if (OdmLink.hasOdm(mc.player) && !flowerActive) {
            int gasPanelWidth = OdmHudLayout.gasPanelWidth(mc.font.width(label));
            // The active layout takes the measured panel width; the inactive one uses the
            // three-argument overload.
            int x = active
                    ? OdmHudLayout.gasX(w, OdmHudConfig.gasX, true,
                            gasPanelWidth)
                    : OdmHudLayout.gasX(w, OdmHudConfig.gasX, false);
            int y = OdmHudLayout.gasY(w, h, OdmHudConfig.gasY, active);
            g.pose().pushMatrix();
            g.pose().translate(x + (active ? 3 : 0), y + (active ? 3 : 0));
            OdmStatusArt.gas(g, 0, 0, ratio, label);
            g.pose().popMatrix();
        }
    }

    private static void reserve(GuiGraphicsExtractor g, Minecraft mc,
            int bladeX, int count) {
        int color = count == 0 ? 0xffff777d : 0xffd8e1e5;
        // Count text at y 29 below the blade art, red when no reserves remain.
        g.text(mc.font, "\u00D7" + count, bladeX, 29, color, true);
    }
}
