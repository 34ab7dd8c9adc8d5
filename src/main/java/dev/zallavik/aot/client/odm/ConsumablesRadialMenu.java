/*
 * Runs a hold-to-open radial picker for consumables, drawn at screen center. The tick handler
 * opens it while the key is held and closes it on release or on an attack click, while mouseDelta
 * moves a clamped virtual cursor that updateHovered maps to a sector. Choices come from entries,
 * which rebuilds the top six consumables from the inventory and offhand on every call, so a commit
 * sends an EquipConsumable payload for whatever sits in the hovered sector at release. It shares
 * input gating with BeltRadialMenu: neither menu opens while the other is open.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.odm.ConsumableCatalog;
import dev.zallavik.aot.odm.OdmPayloads;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Radial menu for choosing which consumable to equip. */
public final class ConsumablesRadialMenu {
    private static final long OPEN_NANOS = 110_000_000L;
    private static final long CLOSE_NANOS = 90_000_000L;
    private static final double CURSOR_RADIUS = 148.0;
    private static final double MOVE_EPSILON = 3.5;

    private static boolean open, heldLastTick, leftWasDown, moved, suppressAttackUntilRelease, suppressOpenUntilRelease;
    private static long transitionStart;
    private static double transitionFrom, cursorX, cursorY, guiScale = 1.0;
    private static int hovered = -1, previous = -1;
    private static double testProgress = -1.0;
    private static boolean warnedThisPress;

    private ConsumablesRadialMenu() {}

    public static boolean isOpen() { return open; }
    /**
     * Swallows the attack while open, and afterwards until the attack key that closed the menu is
     * released.
     */
    public static boolean consumesAttack() {
        Minecraft mc = Minecraft.getInstance();
        if (open) return true;
        if (!mc.options.keyAttack.isDown()) suppressAttackUntilRelease = false;
        return suppressAttackUntilRelease;
    }
    /**
     * True while either radial menu is open.
     */
    public static boolean consumesWorldInput() { return open || BeltRadialMenu.isOpen(); }

    public static void register() {
        HudElementRegistry.addLast(KiwyAot.id("consumables_radial"), (g, delta) -> render(g));
        ClientTickEvents.END_CLIENT_TICK.register(ConsumablesRadialMenu::tick);
    }

    public static void mouseDelta(double dx, double dy) {
        if (!open || !Double.isFinite(dx) || !Double.isFinite(dy)) return;
        // Unlike the belt menu there is no sensitivity setting; deltas are only divided by the GUI
        // scale.
        double factor = 1.0 / Math.max(1.0, guiScale);
        cursorX += dx * factor;
        cursorY += dy * factor;
        double length = Math.hypot(cursorX, cursorY);
        if (length > CURSOR_RADIUS) { cursorX *= CURSOR_RADIUS / length; cursorY *= CURSOR_RADIUS / length; }
        moved |= Math.hypot(cursorX, cursorY) >= MOVE_EPSILON;
        updateHovered();
    }

    private static void tick(Minecraft mc) {
        // odm gates both opening and staying open; losing it later closes without commit.
        boolean odm = mc.player != null && OdmClient.isActive() && mc.gui.screen() == null;
        boolean held = odm && OdmKeys.held(OdmKeys.CONSUMABLES);
        if (!held) warnedThisPress = false;
        // Opening is level-triggered: any held tick while closed may open the menu, which is why a
        // click-close arms suppressOpenUntilRelease.
        if (held && !open && !suppressOpenUntilRelease && !BeltRadialMenu.isOpen()) {
            // A blocked open shows its reason once per press, and only from the second held tick
            // on, since heldLastTick must already be true.
            Component warning = !OdmClient.consumablePositionAllowed() ? Component.translatable("kiwy_aot.odm.consumables_anchor")
                    : entries().isEmpty() ? Component.translatable("kiwy_aot.odm.consumables_empty") : null;
            if (warning == null) begin(mc);
            else if (!warnedThisPress && heldLastTick) { warnedThisPress = true; mc.player.sendOverlayMessage(warning); }
        }
        else if (!held && heldLastTick && open) close(true);
        if (!held) suppressOpenUntilRelease = false;
        heldLastTick = held;
        if (!open) return;
        // Closing here discards the pick.
        if (!odm || !OdmClient.consumablePositionAllowed() || mc.gui.screen() != null) { close(false); return; }
        guiScale = mc.getWindow().getGuiScale();
        // Uses the same click detection as the belt menu: a queued click, or a fresh press of a
        // held attack key.
        boolean click = mc.options.keyAttack.consumeClick() || (mc.options.keyAttack.isDown() && !leftWasDown);
        if (click) { suppressAttackUntilRelease = true; suppressOpenUntilRelease = true; close(true); }
        leftWasDown = mc.options.keyAttack.isDown();
        updateHovered();
    }

    private static void begin(Minecraft mc) {
        transitionFrom = progress(); transitionStart = System.nanoTime(); open = true; testProgress = -1;
        cursorX = cursorY = 0; moved = false; previous = hovered = -1; leftWasDown = mc.options.keyAttack.isDown();
        guiScale = mc.getWindow().getGuiScale();
    }
    private static void close(boolean commit) {
        if (!open) return;
        // Entries are rebuilt at release and the index is rechecked, since the inventory may have
        // changed since hovering.
        if (commit && moved && hovered >= 0) {
            var entries = entries();
            if (hovered < entries.size()) ClientPlayNetworking.send(new OdmPayloads.EquipConsumable(entries.get(hovered).stack()));
        }
        transitionFrom = progress(); transitionStart = System.nanoTime(); open = false; heldLastTick = false; testProgress = -1;
    }

    private static double progress() {
        if (testProgress >= 0) return testProgress;
        double duration = open ? OPEN_NANOS : CLOSE_NANOS;
        // Cubic ease-out from transitionFrom toward 1 or 0; at t = 0.5 the eased value is 0.875.
        double t = Math.clamp((System.nanoTime() - transitionStart) / duration, 0, 1);
        double eased = 1 - Math.pow(1 - t, 3);
        return Math.clamp(transitionFrom + ((open ? 1 : 0) - transitionFrom) * eased, 0, 1);
    }

    private static void updateHovered() {
        // Nothing is hovered until the cursor first leaves the 3.5 dead zone, and sectors past the
        // entry count hover nothing.
        if (!moved) { hovered = -1; return; }
        int sector = RadialMath.select(cursorX, cursorY, CURSOR_RADIUS, previous);
        if (sector >= 0) previous = sector;
        var entries = entries();
        hovered = sector >= 0 && sector < entries.size() ? sector : -1;
    }

    private static List<ConsumableCatalog.Entry> entries() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return List.of();
        List<ItemStack> stacks = new ArrayList<>();
        // Inventory slots 0..35 plus the offhand make up the candidate list given to topSix.
        for (int i = 0; i < 36; i++) stacks.add(mc.player.getInventory().getItem(i));
        stacks.add(mc.player.getOffhandItem());
        return ConsumableCatalog.topSix(stacks);
    }

    private static void render(GuiGraphicsExtractor g) {
        double p = progress();
        if (p <= 0 && !open) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.isAlive() || mc.gui.hud.isHidden() || mc.gui.screen() != null) return;
        int width = g.guiWidth(), height = g.guiHeight();
        float openScale = BeltFlowerLayout.animated(BeltFlowerLayout.atRest(width, height), width, height, 1).scale();
        // The flower grows from 72% of the open belt flower's scale at p = 0 to 100% at p = 1,
        // while alpha rises from 0 to 179 (90 at p = 0.5).
        float scale = openScale * (float) (0.72 + 0.28 * p);
        int alpha = (int) Math.round(179 * p);
        BeltHud.drawConsumablesFlower(g, entries(), width / 2, height / 2, scale, open ? hovered : -1, alpha);
        if (open) drawPointer(g, width / 2.0 + cursorX, height / 2.0 + cursorY);
    }

    /**
     * Draws the same crosshair as the belt menu's pointer.
     */
    private static void drawPointer(GuiGraphicsExtractor g, double x, double y) {
        int ix = (int) Math.round(x), iy = (int) Math.round(y);
        g.fill(ix - 1, iy - 5, ix + 2, iy + 6, 0xffd8eef4);
        g.fill(ix - 5, iy - 1, ix + 6, iy + 2, 0xffd8eef4);
        g.fill(ix - 2, iy - 2, ix + 2, iy + 2, 0xff3b2d28);
    }
}
