/*
 * Decides on each update which grappling hooks to fire, from the camera aim, a target point,
 * velocity and button states. update assesses both launchers against the target and computes a
 * side preference from the target's signed angle in the body frame. It then resolves the press
 * mode: manual buttons override, while an auto press latches a selection that persists while the
 * button stays held. Both hooks are latched on a quick double press, or on a centered aim at low
 * speed. The instance carries state between calls (previous side, latched selection, last press
 * time, previous held state), so updates must arrive in time order, and reset clears that state.
 */
package dev.zallavik.aot.odm.hooks;

import java.util.Objects;

import net.minecraft.world.phys.Vec3;

public final class SmartHookSelector {
    /**
     * Lengths or dot products at or below this count as zero, which rejects degenerate axes and
     * targets on the camera plane.
     */
    private static final double VECTOR_EPSILON = 1.0E-10;
    /**
     * Added to the maximum range so a target lying exactly at range is not lost to rounding.
     */
    private static final double RANGE_EPSILON = 1.0E-7;

    /**
     * Last preferred side, used for hysteresis and the center tie-break; only LEFT or RIGHT are
     * ever stored here.
     */
    private HookSelection previousPreference = HookSelection.NONE;
    /**
     * Selection latched when auto is pressed and reused while auto stays held; cleared on release.
     */
    private HookSelection autoPressSelection = HookSelection.NONE;
    private HookDecisionReason autoPressReason = HookDecisionReason.IDLE;
    /**
     * -1 means no auto press has been recorded, which disables the double-click check.
     */
    private long lastAutoPressMillis = -1L;
    /**
     * Auto button state from the previous update, used to detect the press edge.
     */
    private boolean autoWasHeld;

    public SmartHookSelector() {
    }

    /**
     * Angles are in radians. momentumThreshold is compared with raw per-tick lateral velocity,
     * while smartDualMaxSpeed is compared with speed scaled to per second.
     */
    public record Config(
            double centerDeadzoneRadians,
            double switchHysteresisRadians,
            double momentumThreshold,
            double smartDualMaxSpeed,
            long smartDualDoubleClickMs
    ) {
        /**
         * Uses a speed cap of 6 per second and a 250 ms double-click window.
         */
        public Config(double centerDeadzoneRadians, double switchHysteresisRadians, double momentumThreshold) {
            this(centerDeadzoneRadians, switchHysteresisRadians, momentumThreshold, 6.0, 250L);
        }

        /**
         * All values must be finite and non-negative, and deadzone plus hysteresis must stay below
         * pi/2.
         */
        public Config {
            if (!Double.isFinite(centerDeadzoneRadians) || centerDeadzoneRadians < 0.0
                    || !Double.isFinite(switchHysteresisRadians) || switchHysteresisRadians < 0.0
                    || centerDeadzoneRadians + switchHysteresisRadians >= Math.PI / 2.0
                    || !Double.isFinite(momentumThreshold) || momentumThreshold < 0.0
                    || !Double.isFinite(smartDualMaxSpeed) || smartDualMaxSpeed < 0.0 || smartDualDoubleClickMs < 0L) {
                throw new IllegalArgumentException("Invalid hook-selection thresholds");
            }
        }

        /**
         * Deadzone 6°, so switching sides needs 6° + 3° = 9°; momentum 0.025 per tick.
         */
        public static Config defaults() {
            return new Config(Math.toRadians(6.0), Math.toRadians(3.0), 0.025, 6.0, 250L);
        }
    }

    /**
     * One launcher's position, current hook status, sight flag and maximum reach; the range must
     * be finite and non-negative.
     */
    public record Launcher(Vec3 origin, HookStatus status, boolean lineOfSight, double maxRange) {
        public Launcher {
            Objects.requireNonNull(origin);
            Objects.requireNonNull(status);
            if (!finite(origin) || !Double.isFinite(maxRange) || maxRange < 0.0) {
                throw new IllegalArgumentException("Invalid launcher position or range");
            }
        }
    }

    /**
     * Frame for the aim angle; right need not be unit length or orthogonal to forward, since
     * preference() normalizes both.
     */
    public record BodyFrame(Vec3 position, Vec3 forward, Vec3 right) {
        public BodyFrame {
            Objects.requireNonNull(position);
            Objects.requireNonNull(forward);
            Objects.requireNonNull(right);
            if (!finite(position) || !finite(forward) || !finite(right)) {
                throw new IllegalArgumentException("Non-finite body frame");
            }
        }
    }

    /**
     * Inputs for one update. target may be null; every other reference is required, and all
     * vectors must be finite.
     */
    public record Input(
            Vec3 cameraPosition,
            Vec3 cameraForward,
            Vec3 cameraRight,
            Vec3 target,
            Vec3 velocity,
            Launcher left,
            Launcher right,
            boolean autoHeld,
            boolean manualLeftHeld,
            boolean manualRightHeld,
            boolean dualHookHeld,
            Config config,
            BodyFrame body,
            boolean entityTarget,
            long monotonicTimeMillis
    ) {
        /**
         * Uses the camera as the body frame, no entity target, and time 0.
         */
        public Input(
                Vec3 cameraPosition,
                Vec3 cameraForward,
                Vec3 cameraRight,
                Vec3 target,
                Vec3 velocity,
                Launcher left,
                Launcher right,
                boolean autoHeld,
                boolean manualLeftHeld,
                boolean manualRightHeld,
                boolean dualHookHeld,
                Config config
        ) {
            this(cameraPosition, cameraForward, cameraRight, target, velocity, left, right, autoHeld,
                    manualLeftHeld, manualRightHeld, dualHookHeld, config,
                    new BodyFrame(cameraPosition, cameraForward, cameraRight), false, 0L);
        }

        /**
         * Same defaults, but with an explicit body frame.
         */
        public Input(
                Vec3 cameraPosition,
                Vec3 cameraForward,
                Vec3 cameraRight,
                Vec3 target,
                Vec3 velocity,
                Launcher left,
                Launcher right,
                boolean autoHeld,
                boolean manualLeftHeld,
                boolean manualRightHeld,
                boolean dualHookHeld,
                Config config,
                BodyFrame body
        ) {
            this(cameraPosition, cameraForward, cameraRight, target, velocity, left, right, autoHeld,
                    manualLeftHeld, manualRightHeld, dualHookHeld, config, body, false, 0L);
        }

        public Input {
            Objects.requireNonNull(cameraPosition);
            Objects.requireNonNull(cameraForward);
            Objects.requireNonNull(cameraRight);
            Objects.requireNonNull(velocity);
            Objects.requireNonNull(left);
            Objects.requireNonNull(right);
            Objects.requireNonNull(config);
            Objects.requireNonNull(body);
            if (!finite(cameraPosition) || !finite(cameraForward) || !finite(cameraRight)
                    || !finite(velocity) || target != null && !finite(target)) {
                throw new IllegalArgumentException("Non-finite hook-selection vector");
            }
        }
    }

    /**
     * Which button path decides the selection this update.
     */
    private enum PressMode {
        NONE,
        AUTO,
        MANUAL_LEFT,
        MANUAL_RIGHT,
        DUAL
    }

    /**
     * Preferred side with its signed aim angle (negative is left) and the reason it was chosen.
     */
    private record Preference(HookSelection selection, double angle, HookDecisionReason reason) {
    }

    /**
     * Order matters here. Launchers and the preference are computed before any state changes, so
     * preference() still sees the previous update's side. The press edge is read from autoWasHeld
     * before that field is overwritten.
     */
    public HookDecisionSnapshot update(Input input) {
        Objects.requireNonNull(input);
        LauncherSnapshot left = assess(input.left(), input.target());
        LauncherSnapshot right = assess(input.right(), input.target());
        Preference preference = preference(input);
        PressMode mode = pressMode(input);
        // True only on the first update where the auto button is down.
        boolean autoPressed = input.autoHeld() && !autoWasHeld;
        autoWasHeld = input.autoHeld();
        boolean forcedDual = false;
        boolean centerDual = false;
        boolean acquiredWhileHeld = false;

        if (autoPressed) {
            // A second auto press within the double-click window fires both hooks.
            forcedDual = lastAutoPressMillis >= 0L
                    && input.monotonicTimeMillis() >= lastAutoPressMillis
                    && input.monotonicTimeMillis() - lastAutoPressMillis <= input.config().smartDualDoubleClickMs();
            // Velocity is per tick; scale to per second.
            double speed = input.velocity().length() * 20.0;
            // Center dual needs an aim within the deadzone, both launchers available, and either
            // low speed or an entity target. E.g. velocity (0.2, 0, 0.1) per tick is about 4.47
            // per second, under the default 6.
            centerDual = !forcedDual
                    && preference.selection() != HookSelection.NONE
                    && Math.abs(preference.angle()) <= input.config().centerDeadzoneRadians()
                    && left.available()
                    && right.available()
                    && (speed <= input.config().smartDualMaxSpeed() || input.entityTarget());
            // Forced dual latches BOTH without checking availability; the per-side request flags
            // in the snapshot still filter each side through canRequest.
            autoPressSelection = forcedDual || centerDual
                    ? HookSelection.BOTH
                    : availablePreference(preference.selection(), left, right);
            autoPressReason = forcedDual
                    ? HookDecisionReason.DUAL_FORCED
                    : centerDual
                    ? HookDecisionReason.DUAL_CENTER
                    : selectionReason(preference, autoPressSelection);
            // Recorded on every press, so a third quick press also counts as a double press
            // against the second.
            lastAutoPressMillis = input.monotonicTimeMillis();
            // A NONE preference (no target or invalid camera) leaves the stored side unchanged.
            if (preference.selection() != HookSelection.NONE) {
                previousPreference = preference.selection();
            }
        } else if (input.autoHeld() && autoPressSelection == HookSelection.NONE) {
            // Still held without a selection: keep trying to acquire one.
            double speed = input.velocity().length() * 20.0;
            // Retries with the same center-dual test, but without the double-click case, because
            // the press edge has already passed.
            centerDual = preference.selection() != HookSelection.NONE
                    && Math.abs(preference.angle()) <= input.config().centerDeadzoneRadians()
                    && left.available()
                    && right.available()
                    && (speed <= input.config().smartDualMaxSpeed() || input.entityTarget());
            autoPressSelection = centerDual
                    ? HookSelection.BOTH
                    : availablePreference(preference.selection(), left, right);
            // Marks a selection found during this update so that its own reason is reported
            // instead of HELD_SELECTION.
            acquiredWhileHeld = autoPressSelection != HookSelection.NONE;
            if (acquiredWhileHeld) {
                autoPressReason = centerDual
                        ? HookDecisionReason.DUAL_CENTER
                        : selectionReason(preference, autoPressSelection);
                if (preference.selection() != HookSelection.NONE) {
                    previousPreference = preference.selection();
                }
            }
        } else if (!input.autoHeld()) {
            // Release clears the latch but keeps lastAutoPressMillis, so the next press can still
            // count as a double press.
            autoPressSelection = HookSelection.NONE;
            autoPressReason = HookDecisionReason.IDLE;
        }

        HookSelection selected;
        HookDecisionReason reason;
        switch (mode) {
            case NONE -> {
                // With no button held, the preferred side is still recorded, so hysteresis stays
                // current while idle.
                if (preference.selection() != HookSelection.NONE) {
                    previousPreference = preference.selection();
                }
                // Reported for display only; nothing is requested because held is false.
                selected = availablePreference(preference.selection(), left, right);
                reason = selectionReason(preference, selected);
            }
            case AUTO -> {
                selected = autoPressSelection;
                // Later updates of the same hold report HELD_SELECTION, including while the
                // latched selection is still NONE.
                reason = autoPressed || acquiredWhileHeld ? autoPressReason : HookDecisionReason.HELD_SELECTION;
            }
            case MANUAL_LEFT -> {
                // Manual buttons pick their side regardless of availability; canRequest still
                // gates the request flag.
                selected = HookSelection.LEFT;
                reason = HookDecisionReason.MANUAL;
            }
            case MANUAL_RIGHT -> {
                selected = HookSelection.RIGHT;
                reason = HookDecisionReason.MANUAL;
            }
            case DUAL -> {
                selected = HookSelection.BOTH;
                reason = HookDecisionReason.DUAL;
            }
            default -> throw new IllegalStateException("Unhandled hook input mode");
        }

        // selectionLocked is true whenever any button is driving the decision.
        boolean held = mode != PressMode.NONE;
        // A side is requested only if it is selected and its hook either already holds an anchor
        // or is free, in sight and in range. E.g. a LATCHED left hook keeps its request after the
        // target leaves range.
        return new HookDecisionSnapshot(
                selected,
                held && selected.includesLeft() && canRequest(left),
                held && selected.includesRight() && canRequest(right),
                held,
                input.target(),
                preference.angle(),
                left,
                right,
                reason);
    }

    /**
     * Clears all cross-update state, so the next held auto counts as a fresh press with no
     * double-click history.
     */
    public void reset() {
        previousPreference = HookSelection.NONE;
        autoPressSelection = HookSelection.NONE;
        autoPressReason = HookDecisionReason.IDLE;
        lastAutoPressMillis = -1L;
        autoWasHeld = false;
    }

    /**
     * Priority: both manual buttons, then one manual button, then the dual button, then auto. Both
     * manual buttons together map to DUAL.
     */
    private static PressMode pressMode(Input i) {
        if (i.manualLeftHeld() && i.manualRightHeld()) return PressMode.DUAL;
        if (i.manualLeftHeld()) return PressMode.MANUAL_LEFT;
        if (i.manualRightHeld()) return PressMode.MANUAL_RIGHT;
        if (i.dualHookHeld()) return PressMode.DUAL;
        return i.autoHeld() ? PressMode.AUTO : PressMode.NONE;
    }

    /**
     * A null target gives infinite distance and is never in range. Available requires a FREE hook,
     * sight and range. E.g. distance 30.00000005 against max range 30 still counts as in range.
     */
    private static LauncherSnapshot assess(Launcher l, Vec3 target) {
        double distance = target == null ? Double.POSITIVE_INFINITY : l.origin().distanceTo(target);
        boolean inRange = target != null && distance <= l.maxRange() + RANGE_EPSILON;
        boolean available = l.status() == HookStatus.FREE && l.lineOfSight() && inRange;
        return new LauncherSnapshot(
                l.status(),
                inRange,
                l.lineOfSight(),
                available,
                distance,
                l.maxRange());
    }

    /**
     * An extending or latched hook keeps requesting even when out of range or sight.
     */
    private static boolean canRequest(LauncherSnapshot l) {
        return l.status().holdingAnchor() || l.available();
    }

    /**
     * The camera only rejects targets behind the view; the side angle itself is measured in the
     * body frame.
     */
    private Preference preference(Input i) {
        if (i.target() == null) {
            return new Preference(HookSelection.NONE, 0.0, HookDecisionReason.NO_TARGET);
        }

        double cameraLength = i.cameraForward().length();
        if (cameraLength <= VECTOR_EPSILON) {
            return new Preference(HookSelection.NONE, 0.0, HookDecisionReason.INVALID_CAMERA);
        }
        Vec3 cameraForward = i.cameraForward().scale(1.0 / cameraLength);
        // The target must lie strictly in front of the camera plane.
        if (i.target().subtract(i.cameraPosition()).dot(cameraForward) <= VECTOR_EPSILON) {
            return new Preference(HookSelection.NONE, 0.0, HookDecisionReason.BEHIND_CAMERA);
        }

        double fLength = i.body().forward().length();
        if (fLength <= VECTOR_EPSILON) {
            return new Preference(HookSelection.NONE, 0.0, HookDecisionReason.INVALID_CAMERA);
        }
        Vec3 forward = i.body().forward().scale(1.0 / fLength);
        // Make the right axis orthogonal to forward before measuring the aim angle.
        Vec3 projectedRight = i.body().right().subtract(
                forward.scale(i.body().right().dot(forward)));
        // Zero when right is parallel to forward.
        double rLength = projectedRight.length();
        if (rLength <= VECTOR_EPSILON) {
            return new Preference(HookSelection.NONE, 0.0, HookDecisionReason.INVALID_CAMERA);
        }
        Vec3 right = projectedRight.scale(1.0 / rLength);
        Vec3 offset = i.target().subtract(i.body().position());
        // atan2(lateral, forward) is positive to the right and zero straight ahead, reaching pi in
        // magnitude for targets behind the body.
        double angle = Math.atan2(offset.dot(right), offset.dot(forward));

        // Switching away from the previous side needs to cross the wider hysteresis boundary.
        double deadzone = i.config().centerDeadzoneRadians();
        // With defaults and a previous side of RIGHT, the band is (-9°, 6°]. An aim of -7° falls
        // to CENTER_PREVIOUS, while -10° switches to LEFT.
        double hysteresis = deadzone + i.config().switchHysteresisRadians();
        double leftBoundary = previousPreference == HookSelection.RIGHT ? -hysteresis : -deadzone;
        double rightBoundary = previousPreference == HookSelection.LEFT ? hysteresis : deadzone;

        if (angle < leftBoundary) {
            return new Preference(HookSelection.LEFT, angle, HookDecisionReason.AIM_LEFT);
        }
        if (angle > rightBoundary) {
            return new Preference(HookSelection.RIGHT, angle, HookDecisionReason.AIM_RIGHT);
        }
        // Inside the center band the previous side wins, so momentum and the default apply only
        // before any side is stored, or after reset.
        if (previousPreference != HookSelection.NONE) {
            return new Preference(previousPreference, angle, HookDecisionReason.CENTER_PREVIOUS);
        }

        // Per-tick lateral speed; with the default 0.025, drifting left at 0.03 picks LEFT.
        double lateralVelocity = i.velocity().dot(right);
        if (Math.abs(lateralVelocity) > i.config().momentumThreshold()) {
            return new Preference(
                    lateralVelocity < 0.0 ? HookSelection.LEFT : HookSelection.RIGHT,
                    angle,
                    HookDecisionReason.CENTER_MOMENTUM);
        }
        // Centered, slow and with no history: right is chosen.
        return new Preference(HookSelection.RIGHT, angle, HookDecisionReason.CENTER_DEFAULT);
    }

    /**
     * Keeps the preferred side if its launcher is available, otherwise falls back to the other
     * side, otherwise NONE; BOTH is never returned.
     */
    private static HookSelection availablePreference(
            HookSelection p,
            LauncherSnapshot l,
            LauncherSnapshot r
    ) {
        if (p == HookSelection.NONE) return HookSelection.NONE;
        if (p == HookSelection.LEFT) {
            return l.available()
                    ? HookSelection.LEFT
                    : r.available() ? HookSelection.RIGHT : HookSelection.NONE;
        }
        return r.available()
                ? HookSelection.RIGHT
                : l.available() ? HookSelection.LEFT : HookSelection.NONE;
    }

    /**
     * Returns the preference's own reason when no side was preferred or the preferred side was
     * used. Returns NO_AVAILABLE_HOOK when neither side is free, and FREE_SIDE_FALLBACK when the
     * other side was taken.
     */
    private static HookDecisionReason selectionReason(Preference p, HookSelection selected) {
        if (p.selection() == HookSelection.NONE) return p.reason();
        if (selected == HookSelection.NONE) return HookDecisionReason.NO_AVAILABLE_HOOK;
        return selected == p.selection()
                ? p.reason()
                : HookDecisionReason.FREE_SIDE_FALLBACK;
    }

    /**
     * Rejects NaN and infinite components.
     */
    private static boolean finite(Vec3 v) {
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }
}
