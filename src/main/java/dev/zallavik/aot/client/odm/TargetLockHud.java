package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.entity.TitanEntity;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the lock markers and owns the lock outline glow.
 *
 * <p>Ground mobs get an angular reticle at their center, and {@link TitanEntity}s get the same
 * reticle pinned to the aim point ({@link OdmTargetLock#aimPoint}). Off-screen locks collapse to a
 * small directional arrow clamped to the viewport edge with a distance readout in meters. Every
 * marker is {@link TargetLockMath#color distance-tiered}.
 *
 * <p>{@link #outlineColor} supplies the lock tint for only the current target, and only while the
 * lock outline is enabled in the config.
 */
public final class TargetLockHud {

    /** Lock outline tint (RGB). */
    public static final int OUTLINE = 0xFF5A24;
    private static final int SHADOW = 0xA0101318; // dark shadow tint
    /** HUD edge inset for marker placement. */
    private static final int EDGE = 22;
    /** Bottom inset for marker placement. */
    private static final int EDGE_BOTTOM = EDGE + 54;

    /**
     * The entity the reticle last appeared on. It is cleared whenever the HUD is suppressed, so
     * the entrance animation replays when the marker comes back.
     */
    private static LivingEntity shown;
    /** Player tick time at which the reticle first appeared on the currently shown entity. */
    private static float since;

    private TargetLockHud() {}

    public static void register() {
        HudElementRegistry.addLast(KiwyAot.id("target_lock"), TargetLockHud::render);
    }

    /**
     * Vanilla entity-outline color hook: the opaque lock tint for only the locked entity,
     * otherwise none.
     */
    public static int outlineColor(Entity entity) {
        LivingEntity t = OdmTargetLock.target();
        // The match is by identity, and the alpha byte is forced opaque. A return of 0 means no
        // outline.
        if (t != null && entity == t && OdmAssistConfig.get().lockOutline) return 0xFF000000 | OUTLINE;
        return 0;
    }

    private static void render(GuiGraphicsExtractor g, DeltaTracker tickDelta) {
        Minecraft mc = Minecraft.getInstance();
        LivingEntity t = OdmTargetLock.target();
        if (t == null || mc.player == null || t.level() != mc.level
                || mc.gui.hud.isHidden() || mc.gui.screen() != null
                || mc.getDebugOverlay().showDebugScreen()) {
            // Clearing here makes the next visible frame count as a fresh appearance.
            shown = null;
            return;
        }

        Camera cam = mc.gameRenderer.mainCamera();
        // This returns without touching shown, so an uninitialized camera does not restart the
        // entrance.
        if (!cam.isInitialized()) return;
        float pt = tickDelta.getGameTimeDeltaPartialTick(false);
        float now = mc.player.tickCount + pt;
        // A new target restarts the clock that drives the fade, the shrink and the spin.
        if (shown != t) { shown = t; since = now; }
        // Clamped so a player tick count lower than the stored start cannot give a negative age.
        double age = Math.max(0, now - since);

        // The aim point steers BOTH the direction test and the screen position, so the arrow and the
        // reticle can never disagree about whether the target is on screen.
        Vec3 base = t.getPosition(pt);
        double h = t.getBbHeight();
        Vec3 mid = base.add(0, h * 0.6, 0);
        Vec3 aim = (t instanceof TitanEntity) ? OdmTargetLock.aimPoint() : mid;
        // A dot of exactly zero, on the view plane, also counts as behind.
        boolean behind = aim.subtract(cam.position()).dot(new Vec3(cam.forwardVector())) <= 0;
        // THE projection: the HUD pixel is where the target actually is for THIS viewer.
        Vec3 ndc = mc.gameRenderer.projectPointToScreen(aim);
        // A non-finite projection skips the frame entirely.
        if (!Double.isFinite(ndc.x) || !Double.isFinite(ndc.y)) return;
        TargetLockMath.Placement pl = TargetLockMath.place(ndc.x, ndc.y, behind,
                g.guiWidth(), g.guiHeight(), EDGE, EDGE_BOTTOM);

        double dist = t.getBoundingBox().getCenter().distanceTo(mc.player.getBoundingBox().getCenter());
        int color = TargetLockMath.color(dist);
        // The marker fades in over 3 ticks: at age 1.5, 255 * 0.5 rounds to 128. At age 0 the
        // alpha is 0, so nothing is drawn on the first frame.
        int alpha = (int) Math.round(255 * Math.min(1, age / 3));
        if (alpha <= 0) return;

        if (pl.onScreen()) {
            double half;
            // For titans this fixes the size: size(5) clamps 3.1 up to the minimum of 9 px.
            if (t instanceof TitanEntity) half = 5;
            else {
                Vec3 top = mc.gameRenderer.projectPointToScreen(base.add(0, h, 0));
                Vec3 bot = mc.gameRenderer.projectPointToScreen(base);
                // Projected y spans -1..1, so dy * guiHeight / 4 is half the on-screen height. For
                // example, dy 0.5 at height 240 gives 30 px, and size() turns that into 19.
                half = Math.abs(top.y - bot.y) * g.guiHeight() / 4;
            }
            // s is the reticle's half-extent from its center to a corner.
            int s = (int) Math.round(TargetLockMath.size(half) * TargetLockMath.scale(age));
            reticle(g, (float) pl.x(), (float) pl.y(), s, (float) TargetLockMath.spin(age), color, alpha);
        } else {
            arrow(g, (float) pl.x(), (float) pl.y(), (float) pl.angle(), color, alpha, dist, age);
        }
    }

    /**
     * Rotated, solid corner-square reticle ("⌖"): four L-brackets whose arms span a bit over half of
     * {@code s}, drawn over a slightly larger shadow pass. The whole group spins and a notch sits
     * above. The fill is the {@link TargetLockMath#color distance tier} color. All dimensions are
     * integer px in GUI space.
     */
    private static void reticle(GuiGraphicsExtractor g, float cx, float cy, int s, float spin, int rgb, int alpha) {
        int c = (alpha << 24) | rgb;              // theme fill
        // The shadow alpha is 160/255 of the fill alpha, so a fully opaque fill gets a 0xA0
        // shadow.
        int sh = ((alpha * 160 / 255) << 24) | 0x101318; // dark under-shadow
        int arm = Math.max(4, Math.round(s * 0.55f)); // solid L arm length
        // The stroke thickens to 2 px once the half-extent reaches 18.
        int t = s >= 18 ? 2 : 1;                    // stroke thickness
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        g.pose().pushMatrix();
        g.pose().rotate(spin);
        // Pass 0 draws the shadow first so the fill lands on top of it.
        for (int pass = 0; pass < 2; pass++) {
            int pad = pass == 0 ? 1 : 0;          // shadow drawn 1px larger
            int col = pass == 0 ? sh : c;
            for (int q = 0; q < 4; q++) {
                g.pose().pushMatrix();
                // Each quarter turn moves the same top-left bracket to the next corner.
                g.pose().rotate((float) (q * Math.PI / 2));
                g.fill(-s - pad, -s - pad, -s + arm + pad, -s + t + pad, col); // top arm
                g.fill(-s - pad, -s - pad, -s + t + pad, -s + arm + pad, col); // left arm
                g.pose().popMatrix();
            }
        }
        // This pops only the spin, so the notch below stays upright above the target.
        g.pose().popMatrix();
        // For s = 10 the notch sits about 19 px above center and bobs by ±1 px.
        int ny = -Math.round(s * 1.42f) - 5 - Math.round((float) Math.sin(spin * 6) * 1.2f); // gently bobbing notch
        for (int pass = 0; pass < 2; pass++) { // notch = solid triangle pointing at the target
            int pad = pass == 0 ? 1 : 0;
            int col = pass == 0 ? sh : c;
            // The rows narrow 7, 5, 3, 1 px from top to bottom, forming a triangle that points
            // down.
            for (int i = 0; i < 4; i++) g.fill(-3 + i - pad, ny - 4 + i - pad, 4 - i + pad, ny - 3 + i + pad, col);
        }
        g.pose().popMatrix();
    }

    /**
     * Off-screen direction marker: a filled chevron plus distance readout at the inset viewport edge,
     * rotated toward the target. The chevron gently nudges along the pointing axis, and the distance
     * reads in the same tier color.
     */
    private static void arrow(GuiGraphicsExtractor g, float px, float py, float rot, int rgb, int alpha,
                              double dist, double age) {
        int c = (alpha << 24) | rgb;
        int sh = ((alpha * 160 / 255) << 24) | 0x101318;
        float nudge = (float) (Math.sin(age * 0.35) * 1.5); // travel "pull"
        g.pose().pushMatrix();
        g.pose().translate(px, py);
        g.pose().pushMatrix();
        g.pose().rotate(rot);
        g.pose().translate(nudge, 0); // slide along the local pointing axis
        for (int pass = 0; pass < 2; pass++) {
            int pad = pass == 0 ? 1 : 0;
            int col = pass == 0 ? sh : c;
            for (int i = 0; i <= 7; i++) // chevron tip at +x (after the nudge), spread to the back
                g.fill(i - pad - 2, -7 + i - pad, i + 1 + pad - 2, 7 - i + 1 + pad, col);
            for (int i = 0; i <= 5; i++) { // stubby wing sticks
                g.fill(-9 + i - pad, -5 + i - pad, -9 + i + 2 + pad, -5 + i + 1 + pad, col);
                g.fill(-9 + i - pad, 5 - i - pad, -9 + i + 2 + pad, 5 - i + 1 + pad, col);
            }
        }
        // Popping the rotation here keeps the distance label upright.
        g.pose().popMatrix();
        Font font = Minecraft.getInstance().font;
        String lbl = Math.round(dist) + "m";
        // The label sits opposite the pointing direction, 18 px across and 14 px vertically, so it
        // stays on the inward side of the edge.
        int lx = (int) Math.round(-Math.cos(rot) * 18) - font.width(lbl) / 2;
        int ly = (int) Math.round(-Math.sin(rot) * 14) - font.lineHeight / 2;
        g.text(font, lbl, lx, ly, c, true);
        g.pose().popMatrix();
    }
}
