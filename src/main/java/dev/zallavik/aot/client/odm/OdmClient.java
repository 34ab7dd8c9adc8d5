package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.ModSounds;
import dev.zallavik.aot.client.odm.feel.MovementEffects;
import dev.zallavik.aot.client.odm.feel.OdmCameraFeel;
import dev.zallavik.aot.client.odm.feel.PlayerPoses;
import dev.zallavik.aot.end.SafetyHookPayload;
import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.odm.GripItem;
import dev.zallavik.aot.odm.HookAttachment;
import dev.zallavik.aot.odm.HookEntity;
import dev.zallavik.aot.odm.HookMotion;
import dev.zallavik.aot.odm.HookTargeting;
import dev.zallavik.aot.odm.OdmClientHooks;
import dev.zallavik.aot.odm.OdmLink;
import dev.zallavik.aot.odm.OdmPayloads;
import dev.zallavik.aot.odm.OdmPhysics;
import dev.zallavik.aot.odm.OdmRules;
import dev.zallavik.aot.odm.OdmVisualState;
import dev.zallavik.aot.odm.hooks.HookDecisionReason;
import dev.zallavik.aot.odm.hooks.HookDecisionSnapshot;
import dev.zallavik.aot.odm.hooks.HookSelection;
import dev.zallavik.aot.odm.hooks.HookStatus;
import dev.zallavik.aot.odm.hooks.SmartHookSelector;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side ODM gear control: hooks, dashes, wall pinning and the related input handling.
 * Only acts while the server reports ODM mode as active.
 */
public final class OdmClient {
    /**
     * Yaw offset in degrees for each side of a double-hook.
     */
    private static final float HOOK_SPREAD = 4.0F;
    /** How far a splayed double-hook point may land from the centre aim before the centre is used instead. */
    private static final double HOOK_SPREAD_MAX = 6.0;

    public static boolean isReeling() {
        return reeling;
    }


    private static boolean active;
    private static boolean parryHeld;
    private static int parryCooldown;

    /**
     * Index 0 is the left hook, 1 the right; lock bits use the same order.
     */
    private static final Hook[] HOOKS = {new Hook(), new Hook()};
    private static final HookMotion MOTION = new HookMotion();
    private static final SmartHookSelector SMART_HOOK_SELECTOR = new SmartHookSelector();
    private static final HookInputGate HOOK_INPUT_GATE = new HookInputGate();
    private static HookDecisionSnapshot hookDecision = HookDecisionSnapshot.idle();
    /**
     * -1 means no side is deferred; the deadline is in the same milliseconds as nowMillis.
     */
    private static int deferredSmartReleaseSide = -1;
    private static long deferredSmartReleaseDeadline = -1L;
    private static long lastSmartHookPressMillis = -1L;
    private static int lastSmartHookSingleSide = -1;
    /** Whether we hung passively in ordinary air last tick, for air drag compensation. */
    private static boolean passiveAirWas;
    /**
     * Bit 0 locks the left hook, bit 1 the right; only latched sides keep their bit, and rescue
     * hooks still flying.
     */
    private static int lockedMask;

    private static int lastShiftTick = -100;
    private static int nextSequence;

    private static LocalPlayer previousPlayer;
    private static ClientLevel previousLevel;
    private static boolean wallMode;
    private static boolean stuck;
    private static Vec3 stuckPos;
    private static int dashTicks;
    private static int dashCooldown;
    private static boolean dashDamp;
    private static boolean dashLunge;
    private static Vec3 dashVelocity = Vec3.ZERO;
    /**
     * -1 keeps the rebound window closed.
     */
    private static int reboundUntil = -1;
    private static boolean jumpWas;
    /** While zipping, the hooked mob we're flying toward to strike. */
    private static LivingEntity zipTarget;
    private static int zipTicks;
    private static Vec3 dashExit;
    private static boolean boosting;
    private static int lastSentLockedMask = -1;
    private static boolean cushionUsed;
    private static boolean targetInRange;

    private static boolean toggleWas; private static boolean hookWas;
    private static boolean wallWas; private static boolean leftWas;
    private static boolean rightWas; private static boolean doubleHookWas;
    private static boolean shiftWas; private static boolean sprintWas;
    private static boolean emptyWas;
    /** Currently reeling (over-rope or wall) — edge-tracked to notify the server. */
    private static boolean reeling;
    private static boolean reelSent;

    private OdmClient() {
    }

    public static void register() {
        FriendlyReactions.register();
        OdmCameraFeel.register();
        OdmKeys.register();
        BeltRadialMenu.register();
        ConsumablesRadialMenu.register();
        OdmAudio.register();
        SpinPassThrough.register();
        OdmImpact.register();
        MobTelegraphClient.register();
        // Tell shared code whether the local player currently hangs from a hook.
        OdmClientHooks.anchored = p -> p == Minecraft.getInstance().player && anyHook();
        // Handlers run on the client thread through execute(), since the static state here is read
        // in the tick.
        ClientPlayNetworking.registerGlobalReceiver(OdmPayloads.State.TYPE, (payload, context) -> context.client().execute(() -> acceptState(payload)));
        ClientPlayNetworking.registerGlobalReceiver(OdmPayloads.HookFeedback.TYPE, (payload, context) -> context.client().execute(() -> {
            // HOOKS holds only sides 0 and 1; any other side from the server is ignored.
            if (payload.side() < 0 || payload.side() > 1) {
                return;
            }
            Hook hook = HOOKS[payload.side()];
            // Only feedback for the latest shot on this side counts.
            if (hook.sequence != payload.sequence()) {
                return;
            }
            if (payload.accepted()) {
                hook.acknowledged = true;
                return;
            }
            // A rejected hook the server had already acknowledged retracts visibly; an
            // unacknowledged one is dropped at once.
            if (hook.acknowledged && hook.active && hook.retractTicks == 0) {
                if (context.client().player != null) {
                    playLocal(context.client().player, ModSounds.ODM_RELEASE, 0.5F, 1.0F);
                }
                hook.latched = false;
                hook.retractTicks = 1;
            } else if (hook.retractTicks == 0) {
                hook.reset();
            }
            // A rejected side can no longer stay locked.
            lockedMask &= ~(1 << payload.side());
        }));
        OdmStrikes.register();
        ClientPlayNetworking.registerGlobalReceiver(SafetyHookPayload.TYPE, (payload, context) -> context.client().execute(() -> safetyHook(new Vec3(payload.x(), payload.y(), payload.z()))));
        // Hook input and motion run at the start of the client tick.
        ClientTickEvents.START_CLIENT_TICK.register(OdmClient::tick);
        // Target lock settles the camera after the rest of the tick has run.
        ClientTickEvents.END_CLIENT_TICK.register(OdmTargetLock::updateCamera);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            active = false;
            clearLocal();
        });
    }

    public static boolean isActive() {
        return active;
    }

    /** True iff a grip is held in the main hand. */
    public static boolean hasGripInMainHand() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && OdmLink.hasGripInMainHand(player);
    }

    public static HookDecisionSnapshot hookDecision() {
        return hookDecision;
    }

    public static boolean capturesInput() {
        Minecraft mc = Minecraft.getInstance();
        return active && mc.player != null && mc.gui.screen() == null;
    }

    public static boolean anyHook() {
        // A hook that is retracting does not count as holding the player.
        return HOOKS[0].active && HOOKS[0].retractTicks == 0 || HOOKS[1].active && HOOKS[1].retractTicks == 0;
    }

    public static boolean hookLatched(int side) {
        return HOOKS[side].active && HOOKS[side].latched;
    }

    /**
     * Whether the player is still enough to start using a consumable: slow horizontally, and
     * either on the ground or nearly still vertically while hanging from a locked, latched hook.
     */
    public static boolean consumablePositionAllowed() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (!active || player == null || !player.isAlive() || player.isSpectator()
                || player.isPassenger()) {
            return false;
        }
        Vec3 velocity = player.getDeltaMovement();
        // Horizontal speed must stay under 0.08; airborne vertical speed must stay under 0.16.
        double max = OdmRules.CONSUMABLE_MAX_SPEED;
        if (velocity.horizontalDistance() >= max) {
            return false;
        }
        if (player.onGround()) {
            return true;
        }
        if (Math.abs(velocity.y) >= max * 2.0) {
            return false;
        }

        // Airborne, only a locked and latched hook counts as holding the player still.
        return ((lockedMask & 1) != 0 && hookLatched(0))
                || ((lockedMask & 2) != 0 && hookLatched(1));
    }

    /** Whether either belt radial menu is open. */
    private static boolean radialOpen() {
        return BeltRadialMenu.isOpen() || ConsumablesRadialMenu.isOpen();
    }

    /** Locked hook sides that are still latched, as a bit mask (1 = left, 2 = right). */
    public static int consumableLockedHookMask() {
        return lockedMask & ((hookLatched(0) ? 1 : 0) | (hookLatched(1) ? 2 : 0));
    }

    /** The hook on this side is out but neither latched nor retracting. */
    public static boolean hookFlying(int side) {
        return HOOKS[side].active && !HOOKS[side].latched && HOOKS[side].retractTicks == 0;
    }

    /**
     * The rope's visual attachment: the latched anchor, or the midpoint when both hooks are
     * latched; null when none is latched.
     */
    public static Vec3 visualAnchor() {
        return !hookLatched(0) && !hookLatched(1) ? null : anchor();
    }

    /** Rope length beyond the straight distance from the player to the anchor. */
    public static float cableSlack(int side, double distance) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Slack is the rope motion length minus the player-to-anchor distance, never below 0.
        return player != null && hookLatched(side)
                ? (float) Math.max(0.0, MOTION.length() - player.position().distanceTo(anchor()))
                : 0.0F;
    }

    /** Visual rope length from the current rope motion length. */
    public static int visualRopeLength() {
        return OdmVisualState.length(MOTION.length());
    }

    /** Visual rope length for one side: hip-to-anchor distance plus slack, or 0 when not latched. */
    public static int visualRopeLength(int side) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !hookLatched(side)) {
            return 0;
        }
        double distance = HookEntity.hip(player, side, 1.0F).distanceTo(HOOKS[side].anchor);
        return OdmVisualState.length(distance + cableSlack(side, distance));
    }

    /** A latched hook outside wall mode is ordinary rope. */
    public static boolean manualRope() {
        return !wallMode && (hookLatched(0) || hookLatched(1));
    }

    /** Whether the hook crosshair currently has a hook target. */
    public static boolean targetInRange() {
        return targetInRange;
    }

    /** The hit a hook would take right now: the entity hit, else the block clip; null without a target. */
    public static HitResult targetForFire() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return null;
        }
        HookTargeting.Target target = hookTrace(
                player, player.getLookAngle(), OdmLink.hookRange(player));
        if (target == null) {
            return null;
        }
        // With no entity hit the block clip is traced again, so the returned hit may be a miss.
        return target.entity() == null
                ? clip(player, player.getLookAngle(), OdmLink.hookRange(player))
                : new EntityHitResult(target.entity(), target.position());
    }

    /** The anchor point for an already-latched hook. */
    public static Vec3 hookAnchor(int side) {
        return hookLatched(side) ? HOOKS[side].anchor : null;
    }

    /** Pinned against a wall. */
    public static boolean isStuck() {
        return stuck;
    }

    public static boolean isDashing() {
        return dashTicks > 0;
    }

    /** Dashing or hanging from a latched hook. */
    public static boolean isSwinging() {
        return dashTicks > 0 || hookLatched(0) || hookLatched(1);
    }

    /** Opens a short window in which a jump press kicks the player upward. */
    public static void openRebound(LocalPlayer player) {
        // The window is 8 ticks counted from the player's current tickCount.
        reboundUntil = player.tickCount + OdmRules.REBOUND_WINDOW_TICKS;
    }

    /** A living non-titan mob a latched hook is attached to, for the zip (else null). */
    public static LivingEntity hookedMob(LocalPlayer player) {
        for (int side = 0; side < 2; side++) {
            // entityId of -1 marks a fixed anchor.
            if (HOOKS[side].entityId >= 0 && hookLatched(side)) {
                Entity entity = player.level().getEntity(HOOKS[side].entityId);
                if (entity instanceof LivingEntity living && living.isAlive() && !(entity instanceof TitanEntity)) {
                    return living;
                }
            }
        }
        return null;
    }

    /** Begin zipping in to strike {@code target}. */
    public static void zip(LivingEntity target) {
        zipTarget = target;
        zipTicks = 0;
    }

    /** Whether a zip toward a hooked mob is in progress. */
    public static boolean zipping() {
        return zipTarget != null;
    }

    /** Boosting on a latched rope in the air while strafing sideways. */
    public static boolean orbiting(LocalPlayer player) {
        Options options = Minecraft.getInstance().options;
        return (hookLatched(0) || hookLatched(1)) && boosting && !player.onGround()
                && (options.keyLeft.isDown() || options.keyRight.isDown());
    }

    /** Whether a special move may start now. */
    public static boolean canSpecial(LocalPlayer player) {
        return isSwinging() || FootDodge.counterOpen(player) || OdmRules.momentum(player.onGround(), player.getDeltaMovement().length());
    }

    /** {@link #lunge} that leaves with {@code exit} velocity when it ends. */
    public static void lungeThrough(LocalPlayer player, Vec3 velocity, int ticks, Vec3 exit) {
        lunge(player, velocity, ticks);
        dashExit = exit;
    }

    /** Release the hooks and drive the player along {@code velocity} for {@code ticks} ticks. */
    public static void lunge(LocalPlayer player, Vec3 velocity, int ticks) {
        // Hooks are released before the motion reset so no rope pull carries into the lunge.
        releaseAll(player);
        MOTION.reset();
        passiveAirWas = false;
        dashVelocity = velocity;
        dashTicks = ticks;
        dashLunge = true;
        player.setDeltaMovement(velocity);
    }

    public static boolean isBoosting() {
        return boosting;
    }

    public static void onScroll(double amount) {
        Minecraft mc = Minecraft.getInstance();
        if (active && mc.player != null && mc.gui.screen() == null) {
            OdmTargetLock.scroll(mc.player, amount);
        }
    }

    private static void acceptState(OdmPayloads.State state) {
        boolean was = active;
        active = state.active();
        // Local state is cleared only when the mode turns off, not on every state packet.
        if (was && !active) {
            clearLocal();
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // Out of gas: drop the hooks and stop the reel motor.
        if (player != null && state.message().equals("kiwy_aot.odm.no_gas")) {
            releaseAll(player);
            MOTION.stopMotor();
        }
        if (player != null && !state.message().isEmpty()) {
            player.sendOverlayMessage(Component.translatable(state.message()));
        }
    }

    private static void tick(Minecraft mc) {
        // Handled before the player check, so the HUD editor opens even outside a world.
        if (OdmKeys.HUD_LAYOUT.consumeClick()) {
            mc.gui.setScreen(new OdmHudEditorScreen(null));
        }
        LocalPlayer player = mc.player;
        // Forgetting the previous player and level makes the next world entered clear state again.
        if (player == null || mc.level == null) {
            OdmTargetLock.clear();
            OdmSwingAttack.reset();
            clearLocal();
            previousPlayer = null;
            previousLevel = null;
            return;
        }
        // A new player or level object, such as after a respawn or a dimension change, starts from
        // cleared state.
        if (previousPlayer != player || previousLevel != mc.level) {
            clearLocal();
            previousPlayer = player;
            previousLevel = mc.level;
        }
        // move() sets this again; the edge check near the end of the tick compares it against
        // reelSent.
        reeling = false;
        // Input counts only with no screen open and the mouse captured.
        boolean live = mc.gui.screen() == null && mc.mouseHandler.isMouseGrabbed();
        boolean rawHook = OdmKeys.held(OdmKeys.HOOK);
        boolean rawWall = OdmKeys.held(OdmKeys.WALL);
        boolean rawLeft = OdmKeys.held(OdmKeys.HOOK_LEFT);
        boolean rawRight = OdmKeys.held(OdmKeys.HOOK_RIGHT);
        boolean rawDoubleHook = OdmKeys.held(OdmKeys.DOUBLE_HOOK);
        boolean gripInHand = OdmLink.hasGripInMainHand(player);
        // The gate sees the raw keys, before they are filtered by live.
        boolean hookInputArmed = HOOK_INPUT_GATE.allows(gripInHand,
                rawHook || rawWall || rawLeft || rawRight || rawDoubleHook);

        boolean toggle = live && OdmKeys.held(OdmKeys.TOGGLE);
        if (toggle && !toggleWas) {
            if (!active && !OdmLink.hasEquipment(player)) {
                player.sendOverlayMessage(Component.translatable("kiwy_aot.odm.need_equipment"));
            } else {
                ClientPlayNetworking.send(new OdmPayloads.ModeRequest(!active));
            }
        }
        // Updated before the early return below, so the toggle edge is tracked even while ODM is
        // off.
        toggleWas = toggle;
        // This path returns before the edge flags at the end of tick() are updated, so they keep
        // their last values while inactive.
        if (!active || !player.isAlive() || player.isSpectator() || player.isPassenger() || !OdmLink.hasEquipment(player)) {
            OdmTargetLock.clear();
            OdmSwingAttack.reset();
            OdmStrikes.tick(mc, player, false);
            if (anyHook() || stuck || boosting) {
                releaseAll(player);
            }
            MOTION.reset();
            passiveAirWas = false;
            return;
        }

        // Hook keys only count while input is live and the input gate is armed.
        boolean hook = live && hookInputArmed && rawHook;
        boolean wall = live && hookInputArmed && rawWall;
        boolean left = live && hookInputArmed && rawLeft;
        boolean right = live && hookInputArmed && rawRight;
        boolean smartHook = OdmAssistConfig.smartHookEnabled();
        boolean autoHook = hook && smartHook;
        boolean doubleHook = live && hookInputArmed && rawDoubleHook;
        boolean shift = live && mc.options.keyShift.isDown();
        boolean sprint = live && mc.options.keySprint.isDown();
        boolean jump = live && mc.options.keyJump.isDown();

        if (dashCooldown > 0) {
            dashCooldown--;
        }

        // Landing makes the cushion available again.
        if (player.onGround()) {
            cushionUsed = false;
        }

        boolean hooksAllowed = OdmLink.hooksAllowed(player);
        if (hooksAllowed) {
            updateTargetInRange(player);
        } else {
            targetInRange = false;
            SMART_HOOK_SELECTOR.reset();
            deferredSmartReleaseSide = -1;
            deferredSmartReleaseDeadline = -1L;
            lastSmartHookPressMillis = -1L;
            lastSmartHookSingleSide = -1;
        }
        advanceHooks(player);

        // Derived from nanoTime, so the smart-hook timings are unaffected by wall-clock changes.
        long nowMillis = System.nanoTime() / 1_000_000L;
        hookDecision = hooksAllowed ? SMART_HOOK_SELECTOR.update(
                selectorInput(player, autoHook, left, right,
                        doubleHook || (left && right) || hook && !smartHook, nowMillis))
                : HookDecisionSnapshot.idle();

        OdmTargetLock.tick(mc, player, live);

        // Parry: notify the server on press and release; the pose plays when off cooldown with a blade pair.
        boolean parry = live && OdmKeys.held(OdmKeys.PARRY);
        if (parryCooldown > 0) {
            parryCooldown--;
        }
        if (parry && !parryHeld) {
            ClientPlayNetworking.send(OdmPayloads.Action.of(10));
            if (parryCooldown == 0 && GripItem.hasPair(player)) {
                // The pose has a 20-tick cooldown; the press message is sent to the server
                // regardless.
                parryCooldown = OdmRules.ODM_PARRY_COOLDOWN;
                PlayerPoses.parry(player);
            }
        }
        if (!parry && parryHeld) {
            ClientPlayNetworking.send(OdmPayloads.Action.of(11));
        }
        parryHeld = parry;
        OdmStrikes.tick(mc, player, live && !radialOpen()
                && !BeltRadialMenu.consumesAttack() && !ConsumablesRadialMenu.consumesAttack());
        // Hooks not allowed here: release every unlocked hook, end a dash and stop boosting.
        if (!hooksAllowed) {
            for (int side = 0; side < 2; side++) {
                if ((lockedMask & (1 << side)) == 0) {
                    release(player, side);
                }
            }
            if (dashTicks > 0) {
                endDash(player);
            }
            boolean lockedAnchor = (lockedMask & 1) != 0 && hookLatched(0)
                    || (lockedMask & 2) != 0 && hookLatched(1);
            if (!lockedAnchor) {
                MOTION.reset();
                passiveAirWas = false;
            }
            setBoosting(false);
        }
        OdmSwingAttack.tick(mc, player, live);

        // Any new hook press clears the lock; in wall mode it also releases the wall lines.
        boolean triggerPressed = hook && !hookWas || left && !leftWas || right && !rightWas
                || doubleHook && !doubleHookWas;
        // Only a fresh press counts; holding a key does not keep clearing locks.
        if (triggerPressed) {
            lockedMask = 0;
        }
        if (triggerPressed && wallMode) {
            releaseAll(player);
        }

        if (!wallMode && hooksAllowed) {
            boolean autoPress = autoHook && !hookWas;
            boolean forcedDualSound = true;
            if (autoPress) {
                lastSmartHookPressMillis = nowMillis;
                if (hookDecision.reason() == HookDecisionReason.DUAL_FORCED) {
                    // A forced dual that follows a single-side smart press plays no launch sound;
                    // lastSmartHookSingleSide >= 0 marks that earlier press.
                    forcedDualSound = lastSmartHookSingleSide < 0;
                    lastSmartHookSingleSide = -1;
                    deferredSmartReleaseSide = -1;
                } else if (hookDecision.reason() == HookDecisionReason.DUAL_CENTER) {
                    lastSmartHookSingleSide = -1;
                } else {
                    lastSmartHookSingleSide = hookDecision.selected() == HookSelection.LEFT ? 0
                            : hookDecision.selected() == HookSelection.RIGHT ? 1 : -1;
                }
            }
            // Dual fire needs the double-hook key, or the plain hook key with smart mode off,
            // while not exactly one side key is held; or both side keys together. Example:
            // double-hook plus left alone is not dual, so only the left side fires below.
            boolean dualHeld = (doubleHook || (hook && !smartHook)) && !(left ^ right) || left && right;
            if (dualHeld && !radialOpen()) {
                fireBoth(player);
            } else if (autoHook && !left && !right && !radialOpen()) {
                if (hookDecision.reason() == HookDecisionReason.DUAL_CENTER) {
                    lastSmartHookSingleSide = -1;
                } else if (hookDecision.selected() == HookSelection.LEFT) {
                    if (lastSmartHookSingleSide < 0) {
                        lastSmartHookSingleSide = 0;
                    }
                } else if (hookDecision.selected() == HookSelection.RIGHT && lastSmartHookSingleSide < 0) {
                    lastSmartHookSingleSide = 1;
                }
                if (hookDecision.selected() == HookSelection.BOTH) {
                    fireBoth(player, autoPress && hookDecision.reason() == HookDecisionReason.DUAL_FORCED
                            ? forcedDualSound : true);
                } else if (hookDecision.selected() == HookSelection.LEFT && !HOOKS[0].active) {
                    fireSingle(player, 0);
                } else if (hookDecision.selected() == HookSelection.RIGHT && !HOOKS[1].active) {
                    fireSingle(player, 1);
                }
            }

            // In smart mode a quick release after a single-hook press keeps that hook held
            // until the double-click window ends.
            boolean deferRelease = !hook && smartHook && deferredSmartReleaseSide >= 0
                    && nowMillis <= deferredSmartReleaseDeadline;
            // A release within the double-click window after a single-side smart press keeps that
            // side held. Example: press at 1000 ms with a 250 ms window, release at 1100 ms, hook
            // stays until 1250 ms.
            if (hookWas && !hook && smartHook && lastSmartHookSingleSide >= 0
                    && nowMillis - lastSmartHookPressMillis
                    <= OdmAssistConfig.selectorConfig().smartDualDoubleClickMs()) {
                deferredSmartReleaseSide = lastSmartHookSingleSide;
                deferredSmartReleaseDeadline = lastSmartHookPressMillis
                        + OdmAssistConfig.selectorConfig().smartDualDoubleClickMs();
                deferRelease = true;
            }

            boolean[] held = {
                    hookDecision.leftRequested() || left || deferRelease && deferredSmartReleaseSide == 0,
                    hookDecision.rightRequested() || right || deferRelease && deferredSmartReleaseSide == 1};
            for (int side = 0; side < 2; side++) {
                if (held[side]) {
                    boolean manualHeld = side == 0 ? left : right;
                    // Only manual side keys fire here; sides the selector requested are fired by
                    // the smart branch above.
                    if (!radialOpen() && manualHeld && !HOOKS[side].active) {
                        fireSingle(player, side);
                    }
                } else if ((lockedMask & (1 << side)) == 0) {
                    release(player, side);
                }
            }
        }

        // Wall key press: pin both hooks into the wall ahead.
        if (!radialOpen() && wall && !wallWas && hooksAllowed) {
            wallStick(player);
        }

        // Shift: unlock, double-tap to lock latched hooks, else dive or cushion; in wall mode it releases.
        if (shift && !shiftWas) {
            if (!wallMode && !stuck) {
                if (lockedMask != 0) {
                    lockedMask = 0;
                    // A side still held by its key (or the plain hook key) is unlocked but kept
                    // out.
                    if (!hook && !left) release(player, 0);
                    if (!hook && !right) release(player, 1);
                } else if (player.tickCount - lastShiftTick <= 7) {
                    // Double-tap: lock every latched hook.
                    lockedMask = (hookLatched(0) ? 1 : 0) | (hookLatched(1) ? 2 : 0);
                    if (lockedMask != 0) {
                        playLocal(player, ModSounds.ODM_HOOK, 0.3F, 1.4F);
                    }
                } else if (!OdmStrikes.tryDive(player)) {
                    tryCushion(player);
                }
            } else {
                releaseAll(player);
            }
            // Updated on every press, including the one that ended a lock, so a third tap can
            // start a new double-tap.
            lastShiftTick = player.tickCount;
        }
        if (sprint && !sprintWas && hooksAllowed) {
            tryDash(player);
        }
        // A jump press inside the rebound window, airborne and unhooked, kicks the player upward.
        boolean jumpPressed = jump && !jumpWas;
        jumpWas = jump;
        // The window is inclusive: openRebound at tick 100 allows a jump through tick 108.
        if (jumpPressed && reboundUntil >= player.tickCount
                && !player.onGround() && !hookLatched(0) && !hookLatched(1)) {
            reboundUntil = -1;
            dashTicks = 0;
            dashLunge = false;
            dashExit = null;
            dashDamp = false;
            Vec3 v = player.getDeltaMovement();
            // Keeps 70% of horizontal speed and replaces vertical speed with a fixed 0.85 upward.
            player.setDeltaMovement(v.x * OdmRules.REBOUND_KEEP, OdmRules.REBOUND_UP, v.z * OdmRules.REBOUND_KEEP);
            player.resetFallDistance();
            puff(player, 8);
            playLocal(player, ModSounds.ODM_DASH, 0.6F, 1.5F);
        }
        move(player, jump && hooksAllowed);
        // Boosting on a rope with no gas left plays the empty sound once.
        boolean empty = jump && hooksAllowed
                && !player.onGround() && (hookLatched(0) || hookLatched(1))
                && !OdmLink.hasGas(player, 1);
        if (empty && !emptyWas) {
            playLocal(player, ModSounds.ODM_EMPTY, 0.5F, 1.0F);
        }
        emptyWas = empty;
        // Sent only on a change, so the server sees one message per reel start and one per reel
        // stop.
        if (reeling != reelSent) {
            reelSent = reeling;
            ClientPlayNetworking.send(OdmPayloads.Action.of(reeling ? 8 : 9));
        }
        // Tell the server which latched hooks are locked whenever that changes.
        int validLockMask = consumableLockedHookMask();
        // lastSentLockedMask starts at -1, so the first valid mask is always sent once the channel
        // accepts it.
        if (validLockMask != lastSentLockedMask
                && ClientPlayNetworking.canSend(OdmPayloads.HookLockState.TYPE)) {
            lastSentLockedMask = validLockMask;
            ClientPlayNetworking.send(new OdmPayloads.HookLockState(validLockMask));
        }

        hookWas = hook;
        wallWas = wall;
        leftWas = left;
        rightWas = right;
        doubleHookWas = doubleHook;
        shiftWas = shift;
        sprintWas = sprint;
    }

    /** Applies this tick's movement: zip, dash, wall pin, rope swing or free rope motion. */
    private static void move(LocalPlayer player, boolean jump) {
        reeling = false;
        boolean latched = hookLatched(0) || hookLatched(1);
        // The tick after a dash ends, damp its speed.
        if (dashDamp) {
            dashDamp = false;
            player.setDeltaMovement(player.getDeltaMovement().scale(0.4));
        }
        // Zip toward the hooked mob, striking once close enough.
        if (zipTarget != null) {
            LivingEntity target = zipTarget;
            Vec3 to = target.getBoundingBox().getCenter().subtract(player.getBoundingBox().getCenter());
            // zipTicks is incremented before the comparison, so a zip gets 30 ticks of pursuit and
            // ends on the 31st.
            if (!target.isAlive() || ++zipTicks > OdmRules.ZIP_MAX_TICKS || hookedMob(player) != target) {
                zipTarget = null; // target died, timed out or rope cut — back to normal flight
            } else if (to.length() <= OdmRules.ZIP_STRIKE_DISTANCE) {
                zipTarget = null;
                OdmStrikes.zipStrike(player, target);
                return;
            } else {
                // Flies straight at the target centre at 1.61 blocks per tick until within 3.5
                // blocks.
                player.setDeltaMovement(to.normalize().scale(OdmRules.ZIP_SPEED));
                player.resetFallDistance();
                setBoosting(false);
                return;
            }
        }
        if (dashTicks > 0) {
            // A wall hit, or landing late in a non-lunge dash, ends the dash.
            if (!player.horizontalCollision && (!player.onGround() || dashTicks >= 5 || dashLunge)) {
                dashTicks--;
                player.setDeltaMovement(dashVelocity);
                puff(player, 2);
                // Set on the last dash tick and consumed by the damping step at the top of the
                // next move().
                dashDamp = dashTicks == 0;
                if (dashDamp) {
                    dashLunge = false;
                    // A lunge with an exit velocity leaves with it instead of being damped.
                    if (dashExit != null) {
                        player.setDeltaMovement(dashExit);
                        dashExit = null;
                        dashDamp = false;
                    }
                }
            } else {
                endDash(player);
            }
            setBoosting(false);
            return;
        }
        if (stuck) {
            player.setPos(stuckPos.x, stuckPos.y, stuckPos.z);
            player.setDeltaMovement(Vec3.ZERO);
            player.resetFallDistance();
            setBoosting(false);
            return;
        }
        if (latched) {
            Vec3 anchor = anchor();
            Vec3 hip = hip(player);
            if (wallMode) {
                // Pull toward the anchor until the hip is within 1.4 blocks, then pin in place.
                reeling = hip.distanceTo(anchor) > 1.4;
                player.setDeltaMovement(OdmPhysics.wallPull(hip, anchor));
                if (hip.distanceTo(anchor) <= 1.4) {
                    stuck = true;
                    stuckPos = player.position();
                    player.setDeltaMovement(Vec3.ZERO);
                }
                setBoosting(false);
                return;
            }
            boolean boost = jump && OdmLink.hasGas(player, 1);
            // Close combat weakens the reel motor.
            MOTION.motorScale = OdmStrikes.closeCombat(player) ? 0.6 : 1.0;
            Vec3 velocity = player.getDeltaMovement();
            boolean passiveAir = !boost && ordinaryAir(player);
            // Needs two passive ticks in a row, since only then was last tick's speed reduced by
            // vanilla drag. The factors are 1/0.91 and 1/0.98, e.g. 0.91 * 1.0989 ≈ 1.0.
            if (passiveAir && passiveAirWas) {
                // Undo vanilla air drag (0.91 horizontal, 0.98 vertical) while hanging passively.
                velocity = velocity.multiply(
                        1.0989010989010988, 1.0204081632653061, 1.0989010989010988);
            }

            Minecraft mc = Minecraft.getInstance();
            // Holding jump in the air without gas reels in.
            if (jump && !boost && !player.onGround()) {
                MOTION.reel(0.2);
            }
            // Latched-hook count is 1 or 2.
            Vec3 v = MOTION.step(player.position(), velocity, anchor,
                    (hookLatched(0) ? 1 : 0) + (hookLatched(1) ? 1 : 0), boost,
                    player.onGround(), mc.options.keyLeft.isDown(), mc.options.keyRight.isDown(),
                    mc.options.keyUp.isDown(), mc.options.keyDown.isDown(),
                    player.getViewVector(1.0F));
            // On the ground, keep the original downward speed unless the rope lifts the player.
            if (!boost && player.onGround() && velocity.y < 0.0 && v.y <= 0.0) {
                // Keeps the ground-contact downward speed so the rope does not cancel it.
                v = new Vec3(v.x, velocity.y, v.z);
            }
            passiveAirWas = passiveAir;
            // Reeling is judged from the velocity before the new one is applied.
            reeling = player.getDeltaMovement().length() > 0.1;
            player.setDeltaMovement(v);
            setBoosting(boost);
        } else {
            passiveAirWas = false;
            // Without a latched hook the motion runs with no anchor and zero hooks.
            player.setDeltaMovement(MOTION.step(player.position(), player.getDeltaMovement(), null, 0,
                    false, player.onGround(), false, false, false));
            setBoosting(false);
        }
    }

    private static SmartHookSelector.Input selectorInput(LocalPlayer player, boolean auto, boolean manualLeft,
            boolean manualRight, boolean dual, long nowMillis) {
        double range = OdmLink.hookRange(player);
        HookTargeting.Target hit = hookTrace(
                player, player.getLookAngle(), range);
        Vec3 target = hit == null ? null : hit.position();
        Vec3 leftOrigin = HookEntity.hip(player, 0, 1.0F);
        Vec3 rightOrigin = HookEntity.hip(player, 1, 1.0F);
        SmartHookSelector.Launcher left = launcher(player, 0, leftOrigin, target, range);
        SmartHookSelector.Launcher right = launcher(player, 1, rightOrigin, target, range);
        Vec3 bodyForward = Vec3.directionFromRotation(0.0F, player.yBodyRot);
        Vec3 bodyRight = Vec3.directionFromRotation(0.0F, player.yBodyRot + 90.0F);
        Vec3 cameraForward = player.getLookAngle();
        Vec3 cameraRight = Vec3.directionFromRotation(0.0F, player.getYRot() + 90.0F);
        return new SmartHookSelector.Input(player.getEyePosition(), cameraForward, cameraRight,
                target, player.getDeltaMovement(), left, right,
                auto, manualLeft, manualRight, dual, OdmAssistConfig.selectorConfig(),
                new SmartHookSelector.BodyFrame(
                        HookEntity.hip(player, 0, 1.0F)
                                .add(rightOrigin.subtract(leftOrigin).scale(0.5)),
                        bodyForward, bodyRight)
                , hit != null && hit.entity() != null, nowMillis);
    }

    private static SmartHookSelector.Launcher launcher(LocalPlayer player, int side, Vec3 origin,
            Vec3 target, double range) {
        Hook hook = HOOKS[side];
        HookStatus status = !hook.active ? HookStatus.FREE
                : hook.retractTicks > 0 ? HookStatus.RETRACTING
                : hook.latched ? HookStatus.LATCHED : HookStatus.EXTENDING;
        boolean visible = false;
        if (target != null) {
            BlockHitResult obstruction = player.level().clip(new ClipContext(
                    origin, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // Visible when nothing is in the way, or the first obstruction is within about 0.22
            // blocks of the target (squared 0.05).
            visible = obstruction.getType() == HitResult.Type.MISS
                    || obstruction.getLocation().distanceToSqr(target) < 0.05;
        }
        return new SmartHookSelector.Launcher(origin, status, visible, range);
    }

    /** Plain airborne movement: not in fluid, climbing, flying or gliding. */
    private static boolean ordinaryAir(LocalPlayer player) {
        return !player.onGround() && !player.isInWater() && !player.isInLava()
                && !player.onClimbable() && !player.getAbilities().flying
                && !player.isFallFlying();
    }

    /** Whether vanilla air control is suppressed while hanging passively from a rope. */
    public static boolean suppressAirControl(LocalPlayer player) {
        return active && !wallMode && !stuck && dashTicks == 0 && !boosting
                && (hookLatched(0) || hookLatched(1)) && ordinaryAir(player);
    }

    /** Double-hook: fire both free sides splayed around the crosshair; a splayed shot that
     *  misses or lands too far from the centre aim uses the centre target instead. */
    private static void fireBoth(LocalPlayer player) {
        fireBoth(player, true);
    }

    private static void fireBoth(LocalPlayer player, boolean playSound) {
        // Returns only when both sides are out; a single free side still fires.
        if (HOOKS[0].active && HOOKS[1].active) {
            return;
        }
        double range = OdmLink.hookRange(player);
        HookTargeting.Target center = hookTrace(
                player, player.getLookAngle(), range);
        // Without a centre target nothing fires, even if a splayed trace would hit.
        if (center == null) return;
        Vec3 aim = center.position();
        boolean fired = false;
        for (int side = 0; side < 2; side++) {
            if (!HOOKS[side].active) {
                Vec3 dir = Vec3.directionFromRotation(
                        player.getXRot(), player.getYRot() + (side == 0 ? -HOOK_SPREAD : HOOK_SPREAD));
                HookTargeting.Target hit = hookTrace(player, dir, range);
                fireTarget(player, side, hit == null || hit.position().distanceTo(aim) > HOOK_SPREAD_MAX
                        ? center : hit);
                fired = true;
            }
        }
        if (fired && playSound) {
            playLocal(player, ModSounds.ODM_HOOK, 0.9F, 1.0F);
        }
    }

    /** Fire only the requested side toward the crosshair; an already active side is skipped. */
    private static void fireSingle(LocalPlayer player, int side) {
        fireSingle(player, side, true);
    }

    /** Fire one hook; {@code playSound} controls the launch sound. */
    private static void fireSingle(LocalPlayer player, int side, boolean playSound) {
        if (HOOKS[side].active) {
            return;
        }
        HookTargeting.Target hit = hookTrace(
                player, player.getLookAngle(), OdmLink.hookRange(player));
        if (hit == null) {
            return;
        }
        fireTarget(player, side, hit);
        if (playSound) {
            playLocal(player, ModSounds.ODM_HOOK, 0.9F, 1.0F);
        }
    }

    /** Finds the hook target along {@code direction}; with a live locked titan within range,
     *  aims at the lock's aim point instead. */
    private static HookTargeting.Target hookTrace(LocalPlayer player, Vec3 direction, double range) {
        // The locked titan's aim point replaces the given direction only when it lies within range
        // of the eyes.
        if (OdmTargetLock.target() instanceof TitanEntity titan && titan.isAlive()) {
            Vec3 eye = player.getEyePosition();
            Vec3 point = OdmTargetLock.aimPoint();
            if (eye.distanceTo(point) <= range) {
                direction = point.subtract(eye);
            }
        }
        return HookTargeting.find(player, direction, range);
    }

    /** Fire hook {@code side} at the target, attaching it to the hit entity if there is one. */
    private static void fireTarget(LocalPlayer player, int side, HookTargeting.Target hit) {
        fire(player, side, hit.position());
        if (hit.entity() != null) {
            // Attach only after fire(), because fire() resets entityId to -1; doing this first
            // would leave the hook on a fixed point.
            HOOKS[side].entityId = hit.entity().getId();
            HOOKS[side].entityOffset = HookAttachment.at(hit.entity(), hit.position());
        }
    }

    private static void wallStick(LocalPlayer player) {
        if (!OdmLink.hasGas(player, OdmRules.WALL_GAS)) {
            playLocal(player, ModSounds.ODM_EMPTY, 0.5F, 1.0F);
            player.sendOverlayMessage(Component.translatable("kiwy_aot.odm.no_gas"));
            return;
        }
        BlockHitResult hit = clip(player, player.getLookAngle(), Math.min(OdmRules.WALL_RANGE, OdmLink.hookRange(player)));
        // The top face of a block is not a wall.
        if (hit.getType() == HitResult.Type.MISS || hit.getDirection() == Direction.UP) {
            player.sendOverlayMessage(Component.translatable("kiwy_aot.odm.no_wall"));
            return;
        }
        // Fire both hooks at a point just off the wall face and enter wall mode.
        Direction face = hit.getDirection();
        // Example: hitting a north face at z = 10.0 anchors at z = 9.95, just off the wall.
        Vec3 anchor = hit.getLocation().add(face.getStepX() * 0.05, face.getStepY() * 0.05,
                face.getStepZ() * 0.05);
        // fire() clears wall mode, so wallMode must be set only after both hooks are fired.
        fire(player, 0, anchor, true);
        fire(player, 1, anchor, true);
        wallMode = true;
        stuck = false;
        MOTION.reset();
        passiveAirWas = false;
        playLocal(player, ModSounds.ODM_HOOK, 0.9F, 1.1F);
    }

    private static void fire(LocalPlayer player, int side, Vec3 anchor) {
        fire(player, side, anchor, false);
    }

    /** Server-requested safety hook: fires every free hook at {@code anchor}, locked. */
    static void safetyHook(Vec3 anchor) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !active) {
            return;
        }
        boolean fired = false;
        for (int side = 0; side < 2; side++) {
            if (!HOOKS[side].active) {
                fire(player, side, anchor);
                lockedMask |= 1 << side;
                fired = true;
            }
        }
        if (fired) {
            playLocal(player, ModSounds.ODM_HOOK, 0.9F, 1.0F);
        }
    }

    private static void fire(LocalPlayer player, int side, Vec3 anchor, boolean wallShot) {
        // Any new shot leaves wall mode; wallStick sets it again afterwards.
        if (stuck || wallMode) {
            stuck = false;
            wallMode = false;
        }
        Hook hook = HOOKS[side];
        hook.active = true;
        hook.latched = false;
        hook.anchor = anchor;
        hook.retractTicks = 0;
        hook.ticks = 0;
        hook.entityId = -1;
        hook.acknowledged = false;
        lockedMask &= ~(1 << side);
        // Each shot gets a new sequence; HookFeedback replies carrying an older number are
        // ignored.
        hook.sequence = ++nextSequence;
        // Wall shots and ordinary shots use different action codes so the server can tell them
        // apart.
        ClientPlayNetworking.send(new OdmPayloads.Action(wallShot ? 7 : 1, side, anchor.x, anchor.y, anchor.z, hook.sequence));
    }

    private static void advanceHooks(LocalPlayer player) {
        for (int side = 0; side < 2; side++) {
            Hook hook = HOOKS[side];
            if (!hook.active) {
                continue;
            }
            hook.ticks++;
            if (hook.retractTicks > 0) {
                // A release sets retractTicks to 1, so the retract lasts four more ticks (2, 3, 4,
                // then 5 resets) before the side is free again.
                if (++hook.retractTicks > 4) {
                    hook.reset();
                }
                continue;
            }
            if (hook.entityId >= 0) {
                // Follow the attached entity; release if the attachment no longer holds.
                Entity entity = player.level().getEntity(hook.entityId);
                // The attachment decides whether the entity still carries the hook; if not, the
                // side is released.
                if (!hook.entityOffset.holds(entity)) {
                    release(player, side);
                    continue;
                }
                hook.anchor = hook.entityOffset.resolve(entity);
            }
            // ticks is incremented before this test, so a flying hook latches on its third advance
            // after firing.
            if (!hook.latched && hook.ticks >= 3) {
                hook.latched = true;
                playLocal(player, ModSounds.ODM_ANCHOR, 0.65F, 1.0F);
            }
        }
        // Only hooks still out can stay locked: latched ones, and rescue hooks still flying.
        lockedMask &= (HOOKS[0].active ? 1 : 0) | (HOOKS[1].active ? 2 : 0);
    }

    private static void release(LocalPlayer player, int side) {
        // Releasing a side that is free or already retracting plays no sound and sends nothing.
        if (!HOOKS[side].active || HOOKS[side].retractTicks > 0) {
            return;
        }
        playLocal(player, ModSounds.ODM_RELEASE, 0.5F, 1.0F);
        HOOKS[side].latched = false;
        HOOKS[side].retractTicks = 1;
        lockedMask &= ~(1 << side);
        ClientPlayNetworking.send(new OdmPayloads.Action(2, side, 0.0, 0.0, 0.0));
        // Wall mode and the pin end only once both hooks are released.
        if (!anyHook()) {
            wallMode = false;
            stuck = false;
        }
    }

    private static void releaseAll(LocalPlayer player) {
        release(player, 0);
        release(player, 1);
        wallMode = false;
        stuck = false;
        setBoosting(false);
    }

    private static void tryDash(LocalPlayer player) {
        if (!OdmLink.hooksAllowed(player) || dashCooldown > 0 || dashTicks > 0
                || (player.onGround() && !stuck)) {
            return;
        }
        if (!OdmLink.hasGas(player, OdmRules.DASH_GAS)) {
            playLocal(player, ModSounds.ODM_EMPTY, 0.5F, 1.0F);
            player.sendOverlayMessage(Component.translatable("kiwy_aot.odm.no_gas"));
            return;
        }
        boolean fromWall = stuck;
        releaseAll(player);
        MOTION.reset();
        passiveAirWas = false;
        Vec3 dir = OdmPhysics.dashDirection(player.getXRot(), player.getYRot());
        // Example: a 5-tick dash at 1.7 blocks per tick covers about 8.5 blocks; off a wall, 3
        // ticks cover about 5.1.
        dashVelocity = dir.scale(OdmRules.DASH_SPEED);
        // A dash off a wall pin is shorter.
        dashTicks = fromWall ? OdmRules.DASH_TICKS_WALL : OdmRules.DASH_TICKS_AIR;
        dashCooldown = OdmRules.DASH_COOLDOWN_TICKS;
        player.setDeltaMovement(dashVelocity);
        ClientPlayNetworking.send(OdmPayloads.Action.of(5));
        puff(player, 10);
        playLocal(player, ModSounds.ODM_DASH, 0.7F, 1.25F);
    }

    private static void endDash(LocalPlayer player) {
        dashTicks = 0;
        dashLunge = false;
        // Leave with the exit velocity if one was set and nothing blocks it, else damp.
        Vec3 exit = dashExit;
        dashExit = null;
        // Exit velocity is used only if nothing blocks sideways; otherwise speed is cut to 40%.
        player.setDeltaMovement(exit != null && !player.horizontalCollision
                ? exit : player.getDeltaMovement().scale(0.4));
    }

    private static void tryCushion(LocalPlayer player) {
        if (!OdmLink.hooksAllowed(player)) {
            return;
        }
        Vec3 v = player.getDeltaMovement();
        // Once per landing, and only when falling faster than 0.2 blocks per tick.
        if (cushionUsed || player.onGround() || v.y > -0.2) {
            return;
        }
        // Only when falling onto a surface close below.
        Vec3 feet = player.position();
        BlockHitResult ground = player.level().clip(new ClipContext(
                feet, feet.add(0, -OdmRules.CUSHION_HEIGHT, 0), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.ANY, player));
        if (ground.getType() == HitResult.Type.MISS) {
            return;
        }
        cushionUsed = true;
        // The cushion is spent and the server notified even when the gas check below fails and
        // nothing slows the fall.
        ClientPlayNetworking.send(OdmPayloads.Action.of(6));
        if (OdmLink.hasGas(player, OdmRules.CUSHION_GAS)) {
            // Example: velocity (0.5, -1.2, 0) becomes (0.3, -0.25, 0).
            player.setDeltaMovement(v.x * 0.6, Math.max(v.y, -0.25), v.z * 0.6);
            puff(player, 14);
            playLocal(player, ModSounds.ODM_DASH, 0.6F, 1.4F);
        }
    }

    private static void setBoosting(boolean boost) {
        // The boost message is sent only on a change.
        if (boost == boosting) {
            return;
        }
        boosting = boost;
        ClientPlayNetworking.send(OdmPayloads.Action.of(boost ? 3 : 4));
    }

    /** Uses the same trace as firing, so the crosshair indicator matches what a shot would hit. */
    private static void updateTargetInRange(LocalPlayer player) {
        targetInRange = OdmLink.hooksAllowed(player)
                && hookTrace(player, player.getLookAngle(),
                OdmLink.hookRange(player)) != null;
    }

    private static BlockHitResult clip(LocalPlayer player, Vec3 dir, double range) {
        Vec3 eye = player.getEyePosition();
        return player.level().clip(new ClipContext(eye, eye.add(dir.normalize().scale(range + 1.0E-8)), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
    }

    private static Vec3 anchor() {
        boolean a = hookLatched(0);
        boolean b = hookLatched(1);
        if (a && b) {
            // Two latched hooks pull from the midpoint of their anchors.
            return HOOKS[0].anchor.add(HOOKS[1].anchor).scale(0.5);
        }
        // Callers must ensure at least one hook is latched. With neither latched this returns the
        // right hook's anchor, which may be null.
        return a ? HOOKS[0].anchor : HOOKS[1].anchor;
    }

    private static Vec3 hip(LocalPlayer player) {
        // The hip is taken at half the bounding box height above the feet.
        return player.position().add(0.0, player.getBbHeight() * 0.5, 0.0);
    }

    private static void puff(LocalPlayer player, int count) {
        MovementEffects.puff(player, count);
    }

    private static void playLocal(LocalPlayer player, SoundEvent sound, float volume, float pitch) {
        OdmAudio.oneShot(player, sound, volume, pitch);
    }

    /**
     * Resets hooks, motion, locks, smart-hook timing and the edge flags that could otherwise fire
     * a stale press.
     */
    private static void clearLocal() {
        OdmStrikes.reset();
        OdmTargetLock.clear();
        OdmSwingAttack.reset();
        SMART_HOOK_SELECTOR.reset();
        HOOK_INPUT_GATE.reset();
        hookDecision = HookDecisionSnapshot.idle();
        deferredSmartReleaseSide = -1;
        deferredSmartReleaseDeadline = -1L;
        lastSmartHookPressMillis = -1L;
        lastSmartHookSingleSide = -1;
        for (Hook hook : HOOKS) {
            hook.reset();
        }
        wallMode = false;
        stuck = false;
        dashTicks = 0;
        dashLunge = false;
        dashExit = null;
        dashDamp = false;
        reboundUntil = -1;
        boosting = false;
        MOTION.reset();
        passiveAirWas = false;
        lockedMask = 0;
        lastSentLockedMask = -1;
        lastShiftTick = -100;
        emptyWas = false;
        doubleHookWas = false;
        rightWas = false;
        leftWas = false;
        hookWas = false;
        reelSent = false;
        reeling = false;
        OdmAudio.reset();
    }

    /**
     * A hook is free when inactive, flying until latched, then latched. retractTicks above 0 marks
     * it retracting whatever latched holds.
     */
    private static final class Hook {
        boolean active;
        boolean latched;
        Vec3 anchor;
        int ticks;
        int retractTicks;
        /** The entity this hook is attached to (-1 = fixed anchor). */
        int entityId = -1;
        /** Attachment point on that entity. */
        HookAttachment entityOffset;
        /** Which launch this is — the server's ack replies carry it back. */
        int sequence;
        /** The server validated it; only then may a failure give the line a retract window. */
        boolean acknowledged;

        void reset() {
            active = false;
            latched = false;
            anchor = null;
            entityOffset = null;
            retractTicks = 0;
            ticks = 0;
            entityId = -1;
            acknowledged = false;
        }
    }
}
