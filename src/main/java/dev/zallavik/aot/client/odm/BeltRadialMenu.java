/*
 * Runs a hold-to-open radial selector over the belt HUD. register loads the sensitivity setting
 * and hooks a HUD renderer and an end-of-tick handler. Each tick watches the belt key's press and
 * release edges, opening through begin and committing through close, while mouseDelta moves a
 * virtual cursor that updateHovered turns into a sector through RadialMath. All state lives in
 * static fields shared by tick, mouse input and render, and the chosen sector goes to SlotAdapter,
 * which asks BeltClientApi for the matching hotbar slot. An attack click also closes and commits,
 * then holds off both reopening and attacking until each button is released.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.client.belt.BeltClientApi;
import dev.zallavik.aot.harness.BeltAccess;
import dev.zallavik.aot.odm.OdmLink;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** Client-owned radial map for six belt cells and the hand. */
public final class BeltRadialMenu {
    /**
     * Open and close fade durations in nanoseconds (115 ms and 90 ms), divided into
     * System.nanoTime differences in animation.
     */
    private static final long OPEN_NANOS = 115_000_000L;
    private static final long CLOSE_NANOS = 90_000_000L;
    /**
     * The cursor offset from screen center is clamped to this length; MOVE_EPSILON is the distance
     * that first counts as a deliberate move.
     */
    private static final double MAX_CURSOR_RADIUS = 148.0;
    private static final double MOVE_EPSILON = 3.5;
    private static final SlotAdapter ADAPTER = new SlotAdapter();

    private static boolean open;
    private static boolean heldLastTick;
    private static long transitionStart;
    private static double transitionFrom;
    private static double cursorX;
    private static double cursorY;
    private static double sensitivity = 1.0;
    private static double guiScale = 1.0;
    private static boolean moved;
    /**
     * Holds a sector index from RadialMath, GRIP or NO_CHANGE; render and close both read it.
     */
    private static int hovered = RadialSlots.NO_CHANGE;
    private static int previousSector = -1;
    private static boolean leftClickWasDown;
    private static boolean suppressReopenUntilRelease;
    private static boolean suppressAttackUntilRelease;
    /**
     * Non-negative values replace the timed progress in animation; begin and close reset it to -1
     * so real timing resumes.
     */
    private static double testProgressOverride = -1.0;

    private BeltRadialMenu() {
    }

    public record Animation(double progress, boolean open) {
    }

    /**
     * Eases from transitionFrom toward 1 (open) or 0 (closed) with a cubic ease-out, so an
     * interrupted fade continues from where it was. Example: opening from 0 with 57.5 ms elapsed
     * gives t = 0.5, eased = 1 - 0.5³ = 0.875, progress 0.875.
     */
    public static Animation animation() {
        if (testProgressOverride >= 0.0) return new Animation(testProgressOverride, open);
        long now = System.nanoTime();
        double duration = open ? OPEN_NANOS : CLOSE_NANOS;
        double t = Math.clamp((now - transitionStart) / duration, 0.0, 1.0);
        double eased = 1.0 - Math.pow(1.0 - t, 3.0);
        double target = open ? 1.0 : 0.0;
        return new Animation(Math.clamp(mix(transitionFrom, target, eased), 0.0, 1.0), open);
    }

    public static boolean isOpen() {
        return open;
    }

    /**
     * While open, the attack is always swallowed; after a click has closed the menu it stays
     * swallowed until the attack key is seen released, which clears the flag.
     */
    public static boolean consumesAttack() {
        Minecraft mc = Minecraft.getInstance();
        if (open) return true;
        if (!mc.options.keyAttack.isDown()) suppressAttackUntilRelease = false;
        return suppressAttackUntilRelease;
    }

    public static void register() {
        loadConfig();
        HudElementRegistry.addLast(KiwyAot.id("belt_radial"), (g, delta) -> render(g));
        ClientTickEvents.END_CLIENT_TICK.register(BeltRadialMenu::tick);
    }

    /**
     * Deltas are divided by the GUI scale (at least 1) so the cursor moves in GUI units: at scale
     * 3 and sensitivity 1, a 30-pixel move shifts it 10. Non-finite deltas are dropped so NaN
     * never reaches the cursor.
     */
    public static void mouseDelta(double dx, double dy) {
        if (!open || !Double.isFinite(dx) || !Double.isFinite(dy)) return;
        double factor = sensitivity / Math.max(1.0, guiScale);
        cursorX += dx * factor;
        cursorY += dy * factor;
        double length = Math.hypot(cursorX, cursorY);
        // Projects the cursor back onto the circle and keeps its direction, so (200, 0) becomes
        // (148, 0).
        if (length > MAX_CURSOR_RADIUS) {
            cursorX *= MAX_CURSOR_RADIUS / length;
            cursorY *= MAX_CURSOR_RADIUS / length;
        }
        // moved is sticky: once the cursor has left the 3.5 dead zone, returning to center does
        // not clear it until the next begin.
        moved |= Math.hypot(cursorX, cursorY) >= MOVE_EPSILON;
        updateHovered();
    }

    private static void tick(Minecraft mc) {
        // Losing eligibility (death, an open screen, the other menu opening, and so on) closes
        // without committing and forgets the held state.
        boolean eligible = canOpen(mc);
        if (open && !eligible) {
            close(false);
            heldLastTick = false;
            return;
        }
        boolean held = eligible && OdmKeys.held(OdmKeys.BELT_RADIAL);
        // Opening happens only on the press edge, and not while a click-close is waiting for the
        // key to be released.
        if (held && !heldLastTick && !suppressReopenUntilRelease) begin(mc);
        else if (!held && heldLastTick && open) close(true);
        if (!held) suppressReopenUntilRelease = false;
        heldLastTick = held;

        if (!open) return;
        guiScale = mc.getWindow().getGuiScale();
        // consumeClick catches presses queued since the last tick, and the isDown edge check
        // catches a press it missed. Either one closes with commit and arms both suppression
        // flags.
        if (mc.options.keyAttack.consumeClick() || (mc.options.keyAttack.isDown() && !leftClickWasDown)) {
            suppressReopenUntilRelease = true;
            suppressAttackUntilRelease = true;
            close(true);
        }
        leftClickWasDown = mc.options.keyAttack.isDown();
        updateHovered();
    }

    private static boolean canOpen(Minecraft mc) {
        // The two radial menus exclude each other; ConsumablesRadialMenu also refuses to open
        // while this one is open.
        if (ConsumablesRadialMenu.isOpen()) return false;
        // Besides a living, non-spectating, unmounted player with no screen open, this requires a
        // worn belt and either ODM equipment or a loan on that belt.
        return mc.player != null
                && mc.level != null
                && mc.player.isAlive()
                && !mc.player.isSpectator()
                && !mc.player.isPassenger()
                && OdmClient.isActive()
                && OdmLink.hasOdm(mc.player)
                && !BeltAccess.worn(mc.player).isEmpty()
                && mc.gui.screen() == null
                && (OdmLink.hasEquipment(mc.player) || BeltAccess.hasLoan(BeltAccess.worn(mc.player)));
    }

    private static void begin(Minecraft mc) {
        if (!canOpen(mc)) return;
        // Starts the fade from the current progress so that reopening during a close animation
        // does not jump.
        transitionFrom = animation().progress();
        transitionStart = System.nanoTime();
        open = true;
        testProgressOverride = -1.0;
        cursorX = 0.0;
        cursorY = 0.0;
        moved = false;
        previousSector = -1;
        // When the main hand holds something other than the grip, the default pick is GRIP, so a
        // tap without moving returns to the hand slot.
        hovered = ADAPTER.currentlyBorrowing() ? RadialSlots.GRIP : RadialSlots.NO_CHANGE;
        leftClickWasDown = mc.options.keyAttack.isDown();
        guiScale = mc.getWindow().getGuiScale();
    }

    private static void close(boolean commit) {
        if (!open) return;
        // A commit needs a deliberate move or the default GRIP pick, and the pick must still be
        // valid at release; an unmoved release on NO_CHANGE selects nothing and plays no sound.
        if (commit && (moved || hovered == RadialSlots.GRIP) && hovered != RadialSlots.NO_CHANGE && valid(hovered)) {
            ADAPTER.select(hovered);
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.level.playSound(
                        mc.player,
                        mc.player.blockPosition(),
                        SoundEvents.UI_BUTTON_CLICK.value(),
                        SoundSource.PLAYERS,
                        0.25f,
                        1.65f
                );
            }
        }
        transitionFrom = animation().progress();
        transitionStart = System.nanoTime();
        open = false;
        testProgressOverride = -1.0;
        heldLastTick = false;
    }

    /**
     * GRIP is valid only while borrowing. A sector is valid when RadialMath.availableOnly returns
     * it unchanged, given which cells are AVAILABLE; cells beyond COUNT are ignored and missing
     * cells count as unavailable.
     */
    private static boolean valid(int selection) {
        if (selection == RadialSlots.GRIP) return ADAPTER.currentlyBorrowing();
        List<RadialSlots.Slot> slots = ADAPTER.slots();
        boolean[] available = new boolean[RadialMath.COUNT];
        for (int i = 0; i < Math.min(slots.size(), available.length); i++) {
            available[i] = slots.get(i).state() == RadialSlots.State.AVAILABLE;
        }
        return selection == RadialSlots.GRIP ? ADAPTER.currentlyBorrowing() : RadialMath.availableOnly(selection, available) == selection;
    }

    private static void updateHovered() {
        // previousSector is passed as the prior choice, and only non-negative results replace it.
        int sector = RadialMath.select(cursorX, cursorY, MAX_CURSOR_RADIUS, previousSector);
        if (sector >= 0) previousSector = sector;
        // Before any move, or with the cursor in the center, the default pick applies; any pick
        // that fails valid falls back to NO_CHANGE.
        if (!moved || sector == RadialMath.CENTER) {
            hovered = ADAPTER.currentlyBorrowing() ? RadialSlots.GRIP : RadialSlots.NO_CHANGE;
        } else {
            hovered = sector;
        }
        if (!valid(hovered)) hovered = RadialSlots.NO_CHANGE;
    }

    static void beginForTest() {
        begin(Minecraft.getInstance());
    }

    static void setElapsedForTest(long millis) {
        // Converts milliseconds against the open duration, so 57 ms gives t ≈ 0.496, then applies
        // the same cubic ease as animation.
        double t = Math.clamp((double) Math.max(0L, millis) / OPEN_NANOS * 1_000_000.0, 0.0, 1.0);
        testProgressOverride = 1.0 - Math.pow(1.0 - t, 3.0);
    }

    static void setProgressForTest(double progress) {
        testProgressOverride = Math.clamp(progress, 0.0, 1.0);
    }

    static void moveCursorForTest(double x, double y) {
        cursorX = x;
        cursorY = y;
        moved |= Math.hypot(x, y) >= MOVE_EPSILON;
        updateHovered();
    }

    static int hoveredForTest() {
        return hovered;
    }

    static void closeForTest() {
        close(false);
    }

    private static void render(GuiGraphicsExtractor g) {
        Animation state = animation();
        // Keeps drawing during the close fade until progress reaches 0.
        if (state.progress() <= 0.0 && !open) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || !mc.player.isAlive() || mc.gui.hud.isHidden() || mc.gui.screen() != null) return;

        int width = g.guiWidth();
        int height = g.guiHeight();
        double progress = state.progress();
        BeltFlowerLayout.Rest rest = BeltHud.rest(width, height, OdmHudConfig.beltX, OdmHudConfig.beltY);
        BeltFlowerLayout.Transform pose = BeltFlowerLayout.animated(rest, width, height, progress);
        // Flower cells put the hand at 0 and belt sector i at i + 1, matching the hotbar slots
        // that SlotAdapter.select requests; -1 highlights nothing.
        int selectedCell = !open || hovered == RadialSlots.NO_CHANGE ? -1 : hovered == RadialSlots.GRIP ? 0 : hovered + 1;
        // Alpha fades from 255 at progress 0 to 179 at full open.
        int alpha = Math.round(255.0f - 76.0f * (float) progress);
        BeltHud.drawFlower(g, mc.player, Math.round(pose.centerX()), Math.round(pose.centerY()), pose.scale(), selectedCell, alpha, open);
        // The pointer sits at the screen center plus the cursor offset, independent of where the
        // flower is posed.
        if (open) drawPointer(g, width / 2.0 + cursorX, height / 2.0 + cursorY);
    }

    /**
     * Two fills form a plus sign (3 by 11 and 11 by 3), and a third paints a 4 by 4 center square
     * in a second color.
     */
    private static void drawPointer(GuiGraphicsExtractor g, double x, double y) {
        int ix = (int) Math.round(x);
        int iy = (int) Math.round(y);
        g.fill(ix - 1, iy - 5, ix + 2, iy + 6, 0xffd8eef4);
        g.fill(ix - 5, iy - 1, ix + 6, iy + 2, 0xffd8eef4);
        g.fill(ix - 2, iy - 2, ix + 2, iy + 2, 0xff3b2d28);
    }

    private static double mix(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * Reads sensitivity from the config directory, clamped to 0.1..4.0, and writes a default file
     * when none exists. Any read, write or number-parse failure leaves sensitivity at 1.0.
     */
    private static void loadConfig() {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("kiwy-aot-radial.properties");
        Properties properties = new Properties();
        try {
            if (Files.exists(path)) {
                try (var reader = Files.newBufferedReader(path)) {
                    properties.load(reader);
                }
            }
            sensitivity = Math.clamp(Double.parseDouble(properties.getProperty("sensitivity", "1.0")), 0.1, 4.0);
            if (!Files.exists(path)) {
                properties.setProperty("sensitivity", "1.0");
                try (var writer = Files.newBufferedWriter(path)) {
                    properties.store(writer, "Kiwy AOT radial belt menu");
                }
            }
        } catch (IOException | NumberFormatException ignored) {
            sensitivity = 1.0;
        }
    }

    private static final class SlotAdapter implements RadialSlots {
        @Override
        public List<Slot> slots() {
            // Each BeltClientApi tool cell maps one to one onto a RadialSlots slot, keeping its
            // order, state and stack.
            return BeltClientApi.toolCells().stream()
                    .map(cell -> {
                        State state = switch (cell.state()) {
                            case EMPTY -> State.EMPTY;
                            case LOCKED -> State.LOCKED;
                            case AVAILABLE -> State.AVAILABLE;
                        };
                        return new Slot(state, cell.stack());
                    })
                    .toList();
        }

        /**
         * Borrowing means the main hand holds anything other than the grip item; with no player it
         * is false.
         */
        boolean currentlyBorrowing() {
            Minecraft mc = Minecraft.getInstance();
            return mc.player != null && !mc.player.getMainHandItem().is(ModItems.GRIP);
        }

        @Override
        public void select(int index) {
            // -2 picks the hand (hotbar slot 0); belt cells map to hotbar slots 1..6.
            if (index == RadialSlots.GRIP) BeltClientApi.requestHotbarSlot(0);
            else if (index >= 0 && index < RadialMath.COUNT) BeltClientApi.requestHotbarSlot(index + 1);
        }
    }
}
