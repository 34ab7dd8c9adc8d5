/*
 * Draws an animated hook-aim reticle on the HUD. render decides whether to draw, where and in
 * which colour, then hands off to a notch drawer: a miss or no target marks the screen centre with
 * drawScreenNotches plus drawMissX, a block hit gets drawFaceNotches (a ring lying in the hit
 * face's plane, so it tilts with the surface), and any other hit gets a flat screen ring at the
 * projected point. Every stroke goes through drawLine, a screen-clipped Bresenham that plots each
 * pixel with plotOutlined. The spin angle is read from System.nanoTime on each call, so the ring
 * turns without any stored state.
 */
package dev.zallavik.aot.client.odm;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Hook aim overlay: three rotating arc notches over the hit point, tinted by whether a hook is
 * free to fire. Without a target the notches are drawn at screen centre crossed by an X.
 */
public final class HookAimReticle {
    private static final int READY = 0xFF75D7C3;
    private static final int BRASS = 0xFFE3C58C;
    private static final int MUTED = 0xFF737E75;
    /**
     * Ring radius in GUI pixels, giving the 16-px diameter that drawFaceNotches reproduces in
     * world units.
     */
    private static final double SCREEN_RADIUS = 8.0;
    /**
     * Each notch spans twice this, 26 degrees, centred on its own angle.
     */
    private static final double NOTCH_HALF_ANGLE = Math.toRadians(13.0);
    /**
     * Segments per notch arc, so each notch is sampled at 6 points.
     */
    private static final int ARC_STEPS = 5;

    private HookAimReticle() {
    }

    /** Draws only while the ODM gear is active and a grip is held in the main hand. */
    public static void render(GuiGraphicsExtractor graphics) {
        if (!OdmClient.isActive() || !OdmClient.hasGripInMainHand()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || graphics.guiWidth() <= 0 || graphics.guiHeight() <= 0) {
            return;
        }
        HitResult target = OdmClient.targetForFire();
        // A null target or a MISS means nothing to aim at, so the reticle falls back to the screen
        // centre.
        if (target == null || target.getType() == HitResult.Type.MISS) {
            double centerX = graphics.guiWidth() / 2.0;
            double centerY = graphics.guiHeight() / 2.0;
            drawScreenNotches(graphics, centerX, centerY, 0xFFD34F59);
            drawMissX(graphics, centerX, centerY);
            return;
        }
        Camera camera = minecraft.gameRenderer.mainCamera();
        if (!camera.isInitialized()) {
            return;
        }
        Vec3 impact = target.getLocation();
        Vec3 fromCamera = impact.subtract(camera.position());
        if (fromCamera.dot(new Vec3(camera.forwardVector())) <= 0.05) {
            return; // do not mirror a behind-camera point through the projection
        }
        Vec3 projected = minecraft.gameRenderer.projectPointToScreen(impact);
        if (!Double.isFinite(projected.x) || !Double.isFinite(projected.y)) {
            return;
        }
        // Maps normalized device coordinates to GUI pixels, with y flipped because screen y grows
        // downward. For example, on a 400x200 GUI, projected (0.5, 0.5) gives x = 1.5*400*0.5 =
        // 300 and y = 0.5*200*0.5 = 50.
        double centerX = (projected.x + 1.0) * graphics.guiWidth() * 0.5;
        double centerY = (1.0 - projected.y) * graphics.guiHeight() * 0.5;
        // A hit point that projects off screen draws nothing rather than being pinned to the edge.
        if (centerX < 0.0 || centerX >= graphics.guiWidth() || centerY < 0.0 || centerY >= graphics.guiHeight()) {
            return;
        }
        // Ready when at least one of the two sides has a hook that is neither latched nor flying.
        boolean ready = (!OdmClient.hookLatched(0) && !OdmClient.hookFlying(0))
            || (!OdmClient.hookLatched(1) && !OdmClient.hookFlying(1));
        int color = ready ? READY : BRASS;
        // Only block hits have a face to lay the ring on; any other hit type gets the flat ring.
        if (target instanceof BlockHitResult blockHit) {
            drawFaceNotches(graphics, camera, impact, blockHit.getDirection(), centerX, centerY, color);
        } else {
            drawScreenNotches(graphics, centerX, centerY, color);
        }
    }

    private static void drawFaceNotches(GuiGraphicsExtractor graphics, Camera camera, Vec3 impact,
                                        Direction face, double centerX, double centerY, int color) {
        // Tangent and bitangent are unit axes spanning the hit face, with signs chosen per face so
        // the ring's angles run consistently on that face.
        Vec3 tangent;
        Vec3 bitangent;
        switch (face.getAxis()) {
            case Y -> {
                tangent = new Vec3(1.0, 0.0, 0.0);
                bitangent = new Vec3(0.0, 0.0, face == Direction.UP ? 1.0 : -1.0);
            }
            case X -> {
                tangent = new Vec3(0.0, 0.0, face == Direction.EAST ? 1.0 : -1.0);
                bitangent = new Vec3(0.0, 1.0, 0.0);
            }
            case Z -> {
                tangent = new Vec3(face == Direction.SOUTH ? -1.0 : 1.0, 0.0, 0.0);
                bitangent = new Vec3(0.0, 1.0, 0.0);
            }
            // Returning here also leaves both vectors definitely assigned after the switch.
            default -> {
                return;
            }
        }

        // Reverse the camera's vertical mapping so the face-plane ring has a constant 16-px diameter.
        double depth = impact.distanceTo(camera.position());
        // Clamping keeps tan(fov/2) finite and positive.
        double fov = Math.clamp(camera.getFov(), 1.0, 170.0);
        // The visible world height at distance depth is 2*depth*tan(fov/2), and the ring takes
        // SCREEN_RADIUS/guiHeight of it. For example, depth 10, fov 70 and guiHeight 240 give
        // 2*10*0.7002*8/240, about 0.467 blocks.
        double worldRadius = 2.0 * depth * Math.tan(Math.toRadians(fov) * 0.5)
            * SCREEN_RADIUS / graphics.guiHeight();
        if (!Double.isFinite(worldRadius) || worldRadius <= 0.0) {
            return;
        }

        // Spins at 0.42 rad per second, using the same formula as drawScreenNotches so both ring
        // styles turn in step.
        double rotation = System.nanoTime() * 1.0e-9 * 0.42;
        for (int notch = 0; notch < 3; notch++) {
            // The three notches sit 120 degrees apart, and each arc starts half a notch before its
            // centre.
            double start = rotation + notch * (Math.PI * 2.0 / 3.0) - NOTCH_HALF_ANGLE;
            double previousX = Double.NaN;
            double previousY = Double.NaN;
            for (int step = 0; step <= ARC_STEPS; step++) {
                // Steps 0..5 sweep the 26 degrees in 5.2-degree increments.
                double angle = start + (2.0 * NOTCH_HALF_ANGLE * step / ARC_STEPS);
                Vec3 sample = impact
                    .add(tangent.scale(Math.cos(angle) * worldRadius))
                    .add(bitangent.scale(Math.sin(angle) * worldRadius));
                Vec3 projected = Minecraft.getInstance().gameRenderer.projectPointToScreen(sample);
                // A sample that does not project breaks the arc; clearing previousX makes the next
                // finite sample start a new run instead of bridging the gap.
                if (!Double.isFinite(projected.x) || !Double.isFinite(projected.y)) {
                    previousX = Double.NaN;
                    continue;
                }
                double x = (projected.x + 1.0) * graphics.guiWidth() * 0.5;
                double y = (1.0 - projected.y) * graphics.guiHeight() * 0.5;
                if (Double.isFinite(previousX)) {
                    drawLine(graphics, previousX, previousY, x, y, color);
                }
                previousX = x;
                previousY = y;
            }
        }
    }

    private static void drawScreenNotches(GuiGraphicsExtractor graphics, double centerX, double centerY,
                                          int color) {
        double rotation = System.nanoTime() * 1.0e-9 * 0.42;
        for (int notch = 0; notch < 3; notch++) {
            double start = rotation + notch * (Math.PI * 2.0 / 3.0) - NOTCH_HALF_ANGLE;
            double previousX = Double.NaN;
            double previousY = Double.NaN;
            for (int step = 0; step <= ARC_STEPS; step++) {
                double angle = start + (2.0 * NOTCH_HALF_ANGLE * step / ARC_STEPS);
                // With screen y pointing down, increasing angles turn clockwise on screen.
                double x = centerX + Math.cos(angle) * SCREEN_RADIUS;
                double y = centerY + Math.sin(angle) * SCREEN_RADIUS;
                if (Double.isFinite(previousX)) {
                    drawLine(graphics, previousX, previousY, x, y, color);
                }
                previousX = x;
                previousY = y;
            }
        }
    }

    private static void drawMissX(GuiGraphicsExtractor graphics, double centerX, double centerY) {
        // Two 7-pixel diagonals crossing at the rounded centre, whose pixel is plotted by both.
        int cx = (int) Math.round(centerX);
        int cy = (int) Math.round(centerY);
        for (int i = -3; i <= 3; i++) {
            plotOutlined(graphics, cx + i, cy + i, 0xFFD34F59);
            plotOutlined(graphics, cx + i, cy - i, 0xFFD34F59);
        }
    }

    private static void plotOutlined(GuiGraphicsExtractor graphics, int x, int y, int color) {
        // Shadow pixel one step down-right, drawn before the coloured pixel within each call.
        graphics.fill(x + 1, y + 1, x + 2, y + 2, 0x990B1017);
        graphics.fill(x, y, x + 1, y + 1, color);
    }

    private static void drawLine(GuiGraphicsExtractor graphics, double x0, double y0,
                                 double x1, double y1, int color) {
        // Rejects a segment only when both endpoints lie beyond the same screen edge.
        if (Math.max(x0, x1) < 0.0 || Math.min(x0, x1) >= graphics.guiWidth()
            || Math.max(y0, y1) < 0.0 || Math.min(y0, y1) >= graphics.guiHeight()) {
            return;
        }
        // Clamp long projected chords to the screen before rasterizing so the pixel run stays bounded.
        x0 = Math.clamp(x0, 0.0, graphics.guiWidth() - 1);
        x1 = Math.clamp(x1, 0.0, graphics.guiWidth() - 1);
        y0 = Math.clamp(y0, 0.0, graphics.guiHeight() - 1);
        y1 = Math.clamp(y1, 0.0, graphics.guiHeight() - 1);
        // Bresenham line, one outlined pixel per step.
        int ax = (int) Math.round(x0);
        int ay = (int) Math.round(y0);
        int bx = (int) Math.round(x1);
        int by = (int) Math.round(y1);
        // dy is kept negative so a single error term, dx+dy, drives both axes. Tracing (0,0) to
        // (3,1): error starts at 2, and the loop plots (0,0), (1,0), (2,1), (3,1).
        int dx = Math.abs(bx - ax);
        int sx = ax < bx ? 1 : -1;
        int dy = -Math.abs(by - ay);
        int sy = ay < by ? 1 : -1;
        int error = dx + dy;
        while (true) {
            if (ax >= 0 && ay >= 0 && ax < graphics.guiWidth() && ay < graphics.guiHeight()) {
                plotOutlined(graphics, ax, ay, color);
            }
            // Each pass moves at least one axis toward the endpoint, so the loop ends once it
            // reaches it.
            if (ax == bx && ay == by) {
                return;
            }
            int doubled = 2 * error;
            if (doubled >= dy) {
                error += dy;
                ax += sx;
            }
            if (doubled <= dx) {
                error += dx;
                ay += sy;
            }
        }
    }
}
