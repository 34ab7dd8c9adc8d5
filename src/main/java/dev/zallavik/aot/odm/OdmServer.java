/*
 * Runs the server side of the hook flight gear. A map keyed by player UUID holds each player's
 * mode flag, two side hooks, boost, reel, fall-guard and sound-cooldown state. Client payloads are
 * moved onto the server thread and routed through handleAction, which launches, retracts or cuts
 * hooks and toggles boost and reel. An end-of-tick pass prunes dead or disallowed hooks, drains
 * gas while boosting on a latched hook, and relays sound bitmasks to tracking clients. Hook
 * outcomes go back to the owner as feedback tagged with the side and the client's sequence number,
 * and fall damage is cancelled or reduced from the same state.
 */
package dev.zallavik.aot.odm;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.ModSounds;
import dev.zallavik.aot.harness.BeltServer;
import dev.zallavik.aot.harness.ConsumableLoanServer;
import dev.zallavik.aot.harness.HarnessAccess;
import dev.zallavik.aot.harness.OdmGas;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side hook logic. The server owns flight: hook entities, gas spending and the anchor test.
 */
public final class OdmServer {
    /**
     * Keyed by player UUID. Entries are created only through state() when the mode is turned on,
     * removed on disconnect and cleared on server stop. Receivers defer to the server thread
     * before reaching this map.
     */
    private static final Map<UUID, PlayerState> STATES = new HashMap<>();

    private static final double RANGE_SLACK = 6.0D;
    /**
     * Greatest distance in blocks allowed between the client's requested point and the anchor the
     * server finds; it also lengthens the server's search past that point.
     */
    private static final double ANCHOR_TOLERANCE = 1.0D;
    /**
     * Length of a fall guard in ticks, which is three seconds at twenty ticks per second.
     */
    private static final int FALL_GUARD_TICKS = 60;
    /**
     * Re-entry flag. While set, the reduced roll damage dealt from inside the allow-damage handler
     * passes straight through instead of being cancelled again.
     */
    private static boolean applyingRoll;

    private OdmServer() {
    }

    /** True while the player has a hook out; on the client the client-side hook state answers. */
    public static boolean hasHooks(Player player) {
        // The client has no entry in STATES, so it asks the client hook predicate instead.
        if (player.level().isClientSide()) {
            return OdmClientHooks.anchored.test(player);
        }
        // anyHook skips retracting hooks, so a hook that is being reeled back no longer counts
        // here.
        PlayerState state = STATES.get(player.getUUID());
        return state != null && state.anyHook();
    }

    public static boolean isActive(ServerPlayer player) {
        // Players who never turned the mode on have no entry and read as inactive.
        PlayerState state = STATES.get(player.getUUID());
        return state != null && state.active;
    }

    /** True while any of the player's hooks is latched. */
    public static boolean hasLatchedHook(ServerPlayer player) {
        PlayerState state = STATES.get(player.getUUID());
        if (state == null) {
            return false;
        }
        // A null slot means that side has no hook out.
        for (HookEntity hook : state.hooks) {
            if (hook != null && !hook.isRemoved() && hook.isLatched()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while an active ODM player is hooked, boosting, reeling or has just made gas noise.
     */
    public static boolean makesTitanNoise(ServerPlayer player) {
        // noiseTicks counts down in tickPlayer, so the noise lasts only that long after the last
        // gas burst.
        PlayerState state = STATES.get(player.getUUID());
        return state != null && state.active
                && (state.anyHook() || state.boosting || state.reeling || state.noiseTicks > 0);
    }

    /** Marks a short burst of gas noise for an active ODM player. */
    public static void noteGasNoise(ServerPlayer player) {
        PlayerState state = STATES.get(player.getUUID());
        // Does nothing for a player who is inactive or has no entry.
        if (state != null && state.active) {
            // Two seconds.
            state.noiseTicks = 40;
        }
    }

    /** Finds a latched hook attached to the given entity. */
    public static HookEntity hookOn(Entity target) {
        // Scans every player's hooks and returns the first latched match. HashMap iteration order
        // is undefined, so if two hooks hold the same entity, which one comes back is not fixed.
        for (PlayerState state : STATES.values()) {
            for (HookEntity hook : state.hooks) {
                if (hook != null && !hook.isRemoved() && hook.isLatched() && hook.attachedEntity() == target) {
                    return hook;
                }
            }
        }
        return null;
    }

    /** Cuts a specific hook and tells its owner the hook is gone. */
    public static boolean cutHook(HookEntity hook) {
        // A hook that is already removed is not searched for and reports false.
        if (hook == null || hook.isRemoved()) {
            return false;
        }
        for (PlayerState state : STATES.values()) {
            for (int side = 0; side < 2; side++) {
                if (state.hooks[side] == hook) {
                    // The owner is looked up in the hook's own level. If the owner is not found
                    // there, the hook is still cut, but no feedback is sent.
                    ServerPlayer owner = hook.level().getEntity(hook.ownerId()) instanceof ServerPlayer player ? player : null;
                    if (owner != null) {
                        feedback(owner, side, state.sequences[side], false);
                    }
                    state.hooks[side] = null;
                    // Clears the lock bit so a later hook on this side does not inherit the lock.
                    state.lockedMask &= ~(1 << side);
                    hook.discard();
                    // Boost and reel both need a usable hook, so they stop once none is left.
                    if (!state.anyHook()) {
                        state.reeling = state.boosting = false;
                        state.boostTicks = 0;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Cuts one of this player's latched hooks that holds the target, checking side 0 before side
     * 1, so at most one hook is cut per call.
     */
    public static boolean cutHook(ServerPlayer player, Entity target) {
        PlayerState state = STATES.get(player.getUUID());
        if (state == null) {
            return false;
        }
        for (int side = 0; side < 2; side++) {
            HookEntity hook = state.hooks[side];
            if (hook != null && !hook.isRemoved() && hook.isLatched() && hook.attachedEntity() == target) {
                feedback(player, side, state.sequences[side], false);
                hook.discard();
                state.hooks[side] = null;
                state.lockedMask &= ~(1 << side);
                if (!state.anyHook()) {
                    state.reeling = state.boosting = false;
                    state.boostTicks = 0;
                }
                return true;
            }
        }
        return false;
    }

    /** Consumables may be equipped only while still, on the ground or hanging from a locked, latched hook. */
    public static boolean canEquipConsumable(ServerPlayer player) {
        // An inactive, dead, spectating or riding player, or one without equipment, is refused
        // before any motion check.
        PlayerState state = STATES.get(player.getUUID());
        if (state == null || !state.active || !player.isAlive()
                || player.isSpectator() || player.isPassenger() || !OdmLink.hasEquipment(player)) {
            return false;
        }
        // getKnownMovement is the player's motion per tick, in blocks.
        Vec3 velocity = player.getKnownMovement();
        boolean anchored = player.onGround();
        // Still means slow horizontally and, when airborne, a vertical speed under 0.16. For
        // example, a player hanging with a y motion of -0.1 counts as still, while one falling at
        // -0.5 does not.
        boolean still = velocity.horizontalDistance() < OdmRules.CONSUMABLE_MAX_SPEED && (anchored || Math.abs(velocity.y) < 0.16D);
        // In the air, a hook anchors the player only if the client locked that side and the hook
        // is live and latched.
        if (!anchored) {
            for (int side = 0; side < 2; side++) {
                HookEntity hook = state.hooks[side];
                if ((state.lockedMask & (1 << side)) != 0 && hook != null
                        && !hook.isRemoved() && hook.isLatched()) {
                    anchored = true;
                }
            }
        }
        return anchored && still;
    }

    /**
     * Must run once at startup. Payload types are registered before their receivers, and the
     * hooksAnchored predicate is published so harness code can query hook state.
     */
    public static void register() {
        ConsumableLoanServer.register();
        OdmVisualSync.register();
        OdmEntities.init();
        HarnessAccess.hooksAnchored = OdmServer::hasHooks;

        PayloadTypeRegistry.serverboundPlay().register(OdmPayloads.ModeRequest.TYPE, OdmPayloads.ModeRequest.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OdmPayloads.Action.TYPE, OdmPayloads.Action.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OdmPayloads.EquipConsumable.TYPE,
                OdmPayloads.EquipConsumable.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(OdmPayloads.HookLockState.TYPE, OdmPayloads.HookLockState.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OdmPayloads.State.TYPE, OdmPayloads.State.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OdmPayloads.HookFeedback.TYPE, OdmPayloads.HookFeedback.CODEC);
        // Receivers are called off the server thread. Each one hands its work to server.execute so
        // that STATES and the world are touched only from the server thread.
        ServerPlayNetworking.registerGlobalReceiver(OdmPayloads.ModeRequest.TYPE,
                (payload, context) -> context.server().execute(() -> setMode(context.player(), payload.active())));
        ServerPlayNetworking.registerGlobalReceiver(OdmPayloads.Action.TYPE,
                (payload, context) -> context.server().execute(() -> handleAction(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(OdmPayloads.EquipConsumable.TYPE,
                (payload, context) -> context.server().execute(() ->
                        ConsumableLoanServer.equip(context.player(), payload.stack())));
        // The client's lock mask is filtered, and a bit survives only for a side whose hook is
        // live and latched. For example, mask 3 with only side 1 latched stores 2.
        ServerPlayNetworking.registerGlobalReceiver(OdmPayloads.HookLockState.TYPE,
                (payload, context) -> context.server().execute(() -> {
                    PlayerState state = STATES.get(context.player().getUUID());
                    if (state == null) {
                        return;
                    }
                    int valid = 0;
                    for (int side = 0; side < 2; side++) {
                        HookEntity hook = state.hooks[side];
                        if ((payload.mask() & (1 << side)) != 0
                                && hook != null && !hook.isRemoved() && hook.isLatched()) {
                            valid |= 1 << side;
                        }
                    }
                    state.lockedMask = valid;
                }));
        PayloadTypeRegistry.clientboundPlay().register(OdmAudioPayload.TYPE, OdmAudioPayload.CODEC);
        OdmCombat.register();
        DragonState.register();
        // Runs after every server tick; see tick and tickPlayer.
        ServerTickEvents.END_SERVER_TICK.register(OdmServer::tick);
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Only fall damage to players is intercepted. While applyingRoll is set, the reduced
            // roll hit gets through.
            if (applyingRoll || !(entity instanceof ServerPlayer player) || !source.is(DamageTypeTags.IS_FALL)) {
                return true;
            }
            PlayerState state = STATES.get(player.getUUID());
            // A player hanging from a latched hook while wearing the equipment takes no fall
            // damage at all, whatever the guard says.
            if (state != null && state.latched() && OdmLink.hasEquipment(player)) {
                return false;
            }
            // The guard is used up by the first fall hit. Value 1 cancels the hit outright, and
            // value 2 cancels it and deals amount times ROLL_DAMAGE_FACTOR instead.
            if (state != null && state.fallGuard != 0) {
                int guard = state.fallGuard;
                state.fallGuard = 0;
                if (guard == 2) {
                    // Set before hurtServer so the nested allow-damage call returns true at its
                    // first check; finally clears it even if the hurt call throws.
                    applyingRoll = true;
                    try {
                        player.hurtServer(player.level(), source, amount * OdmRules.ROLL_DAMAGE_FACTOR);
                    } finally {
                        applyingRoll = false;
                    }
                }
                return false;
            }
            return true;
        });
        // Death returns loaned items and removes hooks. The empty message makes deactivate use the
        // default mode-off message, and only if the mode was on.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            if (entity instanceof ServerPlayer player) {
                deactivate(player, "");
            }
        });
        // Forces a state payload on join so the client starts from the server's view; without an
        // entry, it reports inactive.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                sync(handler.player, "", true));
        // Drops the player's audio and state entries and discards their hooks so no hook entity
        // outlives its owner's session.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            AUDIO_FLAGS.remove(handler.player.getUUID());
            PlayerState state = STATES.remove(handler.player.getUUID());
            if (state != null) {
                clearHooks(state);
            }
        });
        // Clears both maps when the server stops.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            STATES.clear();
            AUDIO_FLAGS.clear();
        });
    }

    private static PlayerState state(ServerPlayer player) {
        // The only place an entry is created.
        return STATES.computeIfAbsent(player.getUUID(), id -> new PlayerState());
    }

    public static void setMode(ServerPlayer player, boolean wanted) {
        // Turning the mode off is always honoured.
        if (!wanted) {
            deactivate(player, "");
            return;
        }
        if (!player.isAlive() || player.isSpectator()) {
            return;
        }
        // Without equipment the mode stays off, and a forced sync carries the refusal message.
        if (!OdmLink.hasEquipment(player)) {
            sync(player, "kiwy_aot.odm.need_equipment", true);
            return;
        }
        // The grip is moved into the main hand before the mode is marked active.
        takeGrip(player);
        state(player).active = true;
        sync(player, "kiwy_aot.odm.mode_on", true);
    }

    private static void deactivate(ServerPlayer player, String message) {
        // Return loaned consumables and belt items.
        ConsumableLoanServer.restore(player);
        BeltServer.restore(player);

        PlayerState state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        // Remembers whether the mode was on, so the off message is sent once; repeated
        // deactivations stay silent.
        boolean was = state.active;
        state.active = false;
        state.noiseTicks = 0;
        // Ends any ODM guard.
        OdmCombat.odmGuardStop(player);
        // Locks, boost and reel are reset before the hooks are discarded, so nothing survives into
        // the next activation.
        state.lockedMask = 0;
        state.boosting = false;
        state.reeling = false;
        clearHooks(state);
        if (was) {
            sync(player, message.isEmpty() ? "kiwy_aot.odm.mode_off" : message, true);
        }
    }

    /** Puts the grip in the main hand: selects it on the hotbar or swaps it in from the inventory. */
    private static void takeGrip(ServerPlayer player) {
        // Already holding the grip, so the hotbar is left alone.
        if (OdmLink.isGrip(player.getMainHandItem())) {
            return;
        }
        Inventory inventory = player.getInventory();
        int slot = OdmLink.findSlot(player, ModItems.GRIP);
        if (slot < 0) {
            return;
        }
        // Slots 0 to 8 are the hotbar. Selecting the slot and sending the held-slot packet keeps
        // the client's selection in step with the server.
        if (slot < 9) {
            inventory.setSelectedSlot(slot);
            player.connection.send(new ClientboundSetHeldSlotPacket(slot));
            return;
        }
        // For a grip deeper in the inventory, it trades places with the selected hotbar stack.
        // With the grip in slot 20 and slot 3 selected, slot 3 gets the grip and slot 20 gets the
        // old held item.
        int selected = inventory.getSelectedSlot();
        ItemStack inHand = inventory.getItem(selected);
        inventory.setItem(selected, inventory.getItem(slot));
        inventory.setItem(slot, inHand);
    }

    public static void handleAction(ServerPlayer player, OdmPayloads.Action action) {
        PlayerState state = STATES.get(player.getUUID());
        // Every action is dropped unless the player is active, alive, not spectating, not riding
        // and wearing the equipment.
        if (state == null || !state.active || !player.isAlive() || player.isSpectator()
                || player.isPassenger() || !OdmLink.hasEquipment(player)) {
            return;
        }
        switch (action.action()) {
            case OdmPayloads.Action.FIRE -> {
                // A new overhead shot clears both locks.
                state.lockedMask = 0;
                boolean accepted = fire(player, state, action);
                // Any side other than 0 is treated as side 1, matching how fire picks the hook
                // slot.
                feedback(player, action.side() == 0 ? 0 : 1, action.sequence(), accepted);
            }
            case OdmPayloads.Action.RELEASE -> {
                release(state, action.side());
                state.lockedMask &= ~(1 << (action.side() == 0 ? 0 : 1));
            }
            case OdmPayloads.Action.BOOST_ON -> {
                // Boost starts only with a usable hook, at least one unit of gas and hooks
                // allowed; the gas itself is drained later in tickPlayer.
                if (!state.boosting && state.anyHook() && OdmLink.hasGas(player, 1)
                        && OdmLink.hooksAllowed(player)) {
                    state.boosting = true;
                }
            }
            case OdmPayloads.Action.BOOST_OFF -> {
                state.boosting = false;
                state.boostTicks = 0;
            }
            case OdmPayloads.Action.DASH -> {
                // Dash: spends gas and releases both hooks.
                if (OdmLink.hooksAllowed(player) && OdmLink.consume(player, OdmRules.DASH_GAS)) {
                    // Gas is already spent here, so the dash is noted and both hooks retract only
                    // on success.
                    OdmCombat.noteDash(player);
                    release(state, 0);
                    release(state, 1);
                    playToOthers(player, ModSounds.ODM_DASH, 0.8F, 1.25F);
                }
            }
            case OdmPayloads.Action.CUSHION -> {
                // Cushion, once per take-off: with gas the fall is fully guarded, without it the player rolls.
                if (OdmLink.hooksAllowed(player) && canCushion(player, state)) {
                    state.cushionUsed = true;
                    boolean gas = OdmLink.consume(player, OdmRules.CUSHION_GAS);
                    // Guard 1 cancels the next fall hit, and guard 2 turns it into a reduced roll
                    // hit in the allow-damage handler.
                    state.fallGuard = gas ? 1 : 2;
                    state.fallGuardTicks = FALL_GUARD_TICKS;
                    if (gas) {
                        playToOthers(player, ModSounds.ODM_DASH, 0.7F, 1.4F);
                    }
                }
            }
            case OdmPayloads.Action.FIRE_WALL -> {
                // Wall shot: the side-0 shot pays gas once the hook is launched; without gas it is rejected.
                if (action.side() == 0 && !OdmLink.hasGas(player, OdmRules.WALL_GAS)) {
                    feedback(player, 0, action.sequence(), false);
                    return;
                }
                state.lockedMask = 0;
                boolean accepted = fire(player, state, action);
                if (accepted && action.side() == 0) {
                    // Gas is taken only after the hook is accepted, so a refused shot costs
                    // nothing.
                    OdmLink.consume(player, OdmRules.WALL_GAS);
                }
                feedback(player, action.side() == 0 ? 0 : 1, action.sequence(), accepted);
            }
            case OdmPayloads.Action.REEL_ON -> {
                // Reeling needs a hook out and hooks allowed.
                state.reeling = state.anyHook() && OdmLink.hooksAllowed(player);
            }
            case OdmPayloads.Action.REEL_OFF -> state.reeling = false;
            case OdmPayloads.Action.PARRY -> OdmCombat.odmParry(player);
            case OdmPayloads.Action.PARRY_STOP -> OdmCombat.odmGuardStop(player);
            default -> {
            }
        }
        // This sync is not forced, so it sends only when gas or the active flag has changed.
        sync(player, "", false);
    }

    private static boolean fire(ServerPlayer player, PlayerState state, OdmPayloads.Action action) {
        // Every shot first needs hooks to be allowed.
        if (!OdmLink.hooksAllowed(player)) {
            return false;
        }
        int side = action.side() == 0 ? 0 : 1;
        // A wall shot may replace a hook already out on its side; an overhead shot may not.
        boolean wallShot = action.action() == OdmPayloads.Action.FIRE_WALL;  // 7 = wall shot, 1 = overhead hook
        // A removed hook on this side does not block an overhead shot.
        if (!wallShot && state.hooks[side] != null && !state.hooks[side].isRemoved()) {
            return false;
        }
        Vec3 target = new Vec3(action.x(), action.y(), action.z());
        // Wall shots reach no farther than WALL_RANGE, even when the normal hook range is longer.
        double range = wallShot ? Math.min(OdmRules.WALL_RANGE, OdmLink.hookRange(player)) : OdmLink.hookRange(player);
        // Rejects non-finite coordinates and targets beyond range; the 1e-6 absorbs rounding in
        // the client's distance.
        if (!Double.isFinite(target.x) || !Double.isFinite(target.y) || !Double.isFinite(target.z)
                || player.getEyePosition().distanceTo(target) > range + 1.0E-6) {
            return false;
        }
        // The server repeats targeting along the client's direction. The search length is the
        // smaller of range and target distance plus tolerance; for example, range 30 and a target
        // 20 away give 21.
        HookTargeting.Target selected = HookTargeting.find(player,
                target.subtract(player.getEyePosition()),
                Math.min(range, player.getEyePosition().distanceTo(target) + ANCHOR_TOLERANCE));
        // The anchor found must lie within one block of the client's point, or the shot is
        // refused.
        if (selected == null || selected.position().distanceTo(target) > ANCHOR_TOLERANCE) {
            return false;
        }
        if (wallShot) {
            Vec3 eye = player.getEyePosition();
            // The ray is extended one block past the target along the same line so the clip
            // reaches the block face it is aimed at.
            BlockHitResult wall = player.level().clip(new ClipContext(eye,
                    target.add(target.subtract(eye).normalize()),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // The client's target is checked here too: refuse entities, misses and the tops of blocks.
            if (selected.entity() != null || wall.getType() == HitResult.Type.MISS
                    || wall.getDirection() == net.minecraft.core.Direction.UP) {
                return false;
            }
            // A wall shot replaces a hook already out on its side by discarding it.
            if (state.hooks[side] != null) {
                state.hooks[side].discard();
            }
        }
        ServerLevel level = player.level();
        HookEntity hook = HookEntity.launch(level, player, side, selected);
        // If the level refuses the entity, nothing is stored and the shot counts as refused.
        if (level.addFreshEntity(hook)) {
            state.hooks[side] = hook;
            // The sequence is stored so later feedback for this hook names the shot the client
            // made.
            state.sequences[side] = action.sequence();
            // Reset so tickPlayer will report this hook once when it retracts or is removed.
            state.retractNotified[side] = false;
            playToOthers(player, ModSounds.ODM_HOOK, 0.9F, 1.0F);
            return true;
        }
        return false;
    }

    /** Guards the next fall: with gas it deals no damage, without gas a fifth of it. */
    public static void guardLanding(ServerPlayer player) {
        // Does nothing for a player without a state entry.
        PlayerState state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        // The outcome of consume picks guard 1 or 2. Any earlier guard is overwritten, and the
        // window restarts at FALL_GUARD_TICKS.
        boolean gas = OdmLink.consume(player, OdmRules.LANDING_GAS);
        state.fallGuard = gas ? 1 : 2;
        state.fallGuardTicks = FALL_GUARD_TICKS;
        if (gas) {
            playToOthers(player, ModSounds.ODM_DASH, 0.7F, 1.4F);
        }
    }

    /** A cushion needs an unused charge, a real fall and ground within 4.5 blocks below. */
    private static boolean canCushion(ServerPlayer player, PlayerState state) {
        // A spent charge, standing on the ground, or a fall shorter than one block rules out a
        // cushion.
        if (state.cushionUsed || player.onGround() || player.fallDistance < 1.0) {
            return false;
        }
        Vec3 feet = player.position();
        // Casts from the feet 4.5 blocks straight down. Fluids count as hits, so water below also
        // allows a cushion.
        BlockHitResult ground = player.level().clip(new ClipContext(feet, feet.add(0.0D, -4.5D, 0.0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        return ground.getType() != HitResult.Type.MISS;
    }

    private static void release(PlayerState state, int side) {
        // Any side other than 0 maps to slot 1, as in fire.
        HookEntity hook = state.hooks[side == 0 ? 0 : 1];
        if (hook != null) {
            // retract does not remove the hook, so it stays in its slot until removed; tickPlayer
            // prunes it later.
            hook.retract();
            // Marked as already reported, so tickPlayer sends no feedback for a retraction the
            // client asked for.
            state.retractNotified[side == 0 ? 0 : 1] = true;
        }
    }

    /** Removes both hooks and tells the client they are gone. */
    public static void dropHooks(ServerPlayer player) {
        PlayerState state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        for (int side = 0; side < 2; side++) {
            // Only hooks not already removed get feedback.
            if (state.hooks[side] != null && !state.hooks[side].isRemoved()) {
                feedback(player, side, state.sequences[side], false);
            }
        }
        clearHooks(state);
        state.reeling = state.boosting = false;
        state.boostTicks = 0;
    }

    /**
     * Does not reset boost or reel and sends no feedback; callers that need those do them
     * themselves.
     */
    private static void clearHooks(PlayerState state) {
        state.lockedMask = 0;
        for (int side = 0; side < 2; side++) {
            if (state.hooks[side] != null) {
                state.hooks[side].discard();
            }
            state.hooks[side] = null;
        }
    }

    private static void tick(MinecraftServer server) {
        // Runs the per-player state tick, then the audio relay, for every online player.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            tickPlayer(player);
            int mask = audioMask(player);
            // Sends when the mask changes, and every fourth tick while it is nonzero as a refresh.
            // A mask that drops to zero is sent once.
            if (mask != AUDIO_FLAGS.getOrDefault(player.getUUID(), 0) || (mask != 0 && player.tickCount % 4 == 0)) {
                AUDIO_FLAGS.put(player.getUUID(), mask);
                OdmAudioPayload payload = new OdmAudioPayload(player.getId(), mask);
                // Goes to every client tracking the player and to the player; canSend skips
                // clients without the channel.
                for (ServerPlayer observer : PlayerLookup.tracking(player)) {
                    if (ServerPlayNetworking.canSend(observer, OdmAudioPayload.TYPE)) {
                        ServerPlayNetworking.send(observer, payload);
                    }
                }
                if (ServerPlayNetworking.canSend(player, OdmAudioPayload.TYPE)) {
                    ServerPlayNetworking.send(player, payload);
                }
            }
        }
    }

    static void tickPlayer(ServerPlayer player) {
        PlayerState state = STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        // These timers run even while the mode is off.
        if (state.noiseTicks > 0) {
            state.noiseTicks--;
        }
        // Touching the ground recharges the cushion.
        if (player.onGround()) {
            state.cushionUsed = false;
        }
        // Counts the guard window down, and the guard expires when it reaches zero. A guard set to
        // 60 lapses 60 ticks later unless a fall uses it first.
        if (state.fallGuardTicks > 0 && --state.fallGuardTicks == 0) {
            state.fallGuard = 0;
        }
        if (!state.active) {
            return;
        }
        // Losing the equipment or turning spectator ends the mode, with a message explaining why.
        if (!OdmLink.hasEquipment(player) || player.isSpectator()) {
            deactivate(player, "kiwy_aot.odm.equipment_lost");
            return;
        }
        // While hooks are not allowed, only a locked, latched hook is kept; the rest are removed.
        boolean clipped = !OdmLink.hooksAllowed(player);
        for (int side = 0; side < 2; side++) {
            HookEntity hook = state.hooks[side];
            // A hook is spared only while its side is locked, the hook is live and latched, and
            // the equipment is still worn.
            boolean graceWire = hook != null && (state.lockedMask & (1 << side)) != 0
                    && !hook.isRemoved() && hook.isLatched() && OdmLink.hasEquipment(player);
            if (clipped && !graceWire) {
                if (hook != null) {
                    if (!hook.isRemoved()) {
                        feedback(player, side, state.sequences[side], false);
                    }
                    hook.discard();
                    state.hooks[side] = null;
                    state.lockedMask &= ~(1 << side);
                }
            }
        }
        // Without hooks allowed, boost and reel stop even when a locked hook survives.
        if (clipped) {
            state.reeling = state.boosting = false;
            state.boostTicks = 0;
        }
        for (int side = 0; side < 2; side++) {
            // A hook left in another dimension is discarded. Because it now reads as removed, the
            // checks below report and prune it in this same pass.
            if (state.hooks[side] != null && state.hooks[side].level() != player.level()) {
                state.hooks[side].discard();
            }
            // Each hook is reported once, when it starts retracting or disappears.
            if (state.hooks[side] != null && (state.hooks[side].isRemoved()
                    || state.hooks[side].isRetracting())
                    && !state.retractNotified[side]) {
                feedback(player, side, state.sequences[side], false);
                state.retractNotified[side] = true;
            }
            // Removed hooks are freed from their slot, and the slot's lock bit is cleared.
            if (state.hooks[side] != null && state.hooks[side].isRemoved()) {
                state.hooks[side] = null;
                state.lockedMask &= ~(1 << side);
            }
        }
        // While boosting on a latched hook, gas is charged once every GAS_INTERVAL ticks.
        if (state.boosting && state.latched()) {
            if (++state.boostTicks >= HookTuning.GAS_INTERVAL) {
                state.boostTicks = 0;
                // Creative players keep their gas. Others lose GAS_COST, clamped at zero, so 3 gas
                // with a cost of 5 leaves 0.
                int remaining = player.isCreative() ? OdmLink.gas(player) : Math.max(0, OdmLink.gas(player) - HookTuning.GAS_COST);
                if (!player.isCreative()) {
                    OdmGas.set(player, remaining);
                }
                // Running dry stops the boost, retracts both hooks and forces the out-of-gas
                // message.
                if (!player.isCreative() && remaining == 0) {
                    state.boosting = false;
                    release(state, 0);
                    release(state, 1);
                    sync(player, "kiwy_aot.odm.no_gas", true);
                }
            }
        } else {
            // Out of the latched state the boost counter restarts. The boosting flag survives
            // while a usable hook is still out, so boosting resumes on latch.
            state.boostTicks = 0;
            if (!state.anyHook()) {
                state.boosting = false;
            }
        }
        if (state.latched()) {
            // Airborne tether: vanilla's fly-kick counter would kick a hanging player around the hook.
            ((dev.zallavik.aot.odm.mixin.ServerFlightAccess) player.connection).kiwy$setAboveGroundTickCount(0);
        }
        // Every ten ticks a sync is tried; it sends only if gas or the active flag changed.
        if (player.tickCount % 10 == 0) {
            sync(player, "", false);
        }
    }

    /**
     * Last audio mask sent for each player, so continuous ODM sounds are relayed to other clients
     * when they change and refreshed every few ticks while playing.
     */
    private static final Map<UUID, Integer> AUDIO_FLAGS = new HashMap<>();

    static int audioMask(ServerPlayer player) {
        // The refill bit is set whatever the mode, so refilling is heard even with the mode off.
        int mask = dev.zallavik.aot.harness.HarnessServer.isRefilling(player) ? OdmSoundRules.REFILL : 0;
        PlayerState state = STATES.get(player.getUUID());
        if (state == null || !state.active || !player.isAlive() || player.isSpectator()
                || player.isPassenger() || !OdmLink.hasEquipment(player)) {
            return mask;
        }
        // Gas sound plays only while boosting on a latched hook with gas left.
        if (state.boosting && state.latched() && OdmLink.hasGas(player, 1)) {
            mask |= OdmSoundRules.GAS;
        }
        // Reel sound needs a latched hook, hooks allowed and motion above 0.10 blocks per tick.
        if (state.reeling && state.latched() && OdmLink.hooksAllowed(player)
                && player.getKnownMovement().length() > 0.10D) {
            mask |= OdmSoundRules.REEL;
        }
        // Wind needs the player airborne and moving faster than 0.60 blocks per tick.
        if (!player.onGround() && player.getKnownMovement().length() > 0.60D) {
            mask |= OdmSoundRules.WIND;
        }
        return mask;
    }

    /**
     * Sends the ODM state and gas to the owner when it changed, or when forced or carrying a message.
     */
    private static void sync(ServerPlayer player, String message, boolean force) {
        PlayerState state = STATES.get(player.getUUID());
        boolean active = state != null && state.active;
        int gas = OdmLink.gas(player);
        // Skips the send when nothing changed. lastSentGas starts at -1, so the first unforced
        // sync for a new entry always goes out.
        if (!force && message.isEmpty() && state != null && state.lastSentGas == gas && state.lastSentActive == active) {
            return;
        }
        // Without an entry the payload is still sent, reporting inactive.
        if (state != null) {
            state.lastSentGas = gas;
            state.lastSentActive = active;
        }
        if (ServerPlayNetworking.canSend(player, OdmPayloads.State.TYPE)) {
            ServerPlayNetworking.send(player, new OdmPayloads.State(active, gas, message));
        }
    }

    /** Plays a sound at the player for everyone nearby except the player. */
    static void playToOthers(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        // Passing the player as the source to playSound leaves that player out of the audience.
        PlayerState state = STATES.get(player.getUUID());
        String id = sound.location().toString();
        // Per-sound cooldown.
        if (state != null && !state.soundCooldowns.allow(id, player.level().getGameTime(),
                OdmSoundRules.cooldownTicks(id))) {
            return;
        }
        player.level().playSound(player, player.getX(), player.getY(), player.getZ(), sound,
                SoundSource.PLAYERS, volume, pitch);
    }

    private static void feedback(ServerPlayer player, int side, int sequence, boolean accepted) {
        // Tells the owner whether the shot with this side and sequence stands (true) or is refused
        // or gone (false).
        if (ServerPlayNetworking.canSend(player, OdmPayloads.HookFeedback.TYPE)) {
            ServerPlayNetworking.send(player, new OdmPayloads.HookFeedback(side, sequence, accepted));
        }
    }

    /**
     * Per-player mutable state, held only in STATES and used only on the server thread.
     */
    private static final class PlayerState {
        boolean active;
        /**
         * Indexed by side, 0 or 1; null means no hook on that side.
         */
        final HookEntity[] hooks = new HookEntity[2];
        /**
         * Client sequence number of the latest hook launched on each side.
         */
        final int[] sequences = new int[2];
        /**
         * Per side, whether the client has already been told this hook is retracting or gone.
         */
        final boolean[] retractNotified = new boolean[2];
        boolean boosting;
        int noiseTicks;
        /**
         * Ticks counted toward the next gas charge while boosting.
         */
        int boostTicks;
        boolean reeling;
        final OdmSoundRules.Cooldowns soundCooldowns = new OdmSoundRules.Cooldowns();
        /**
         * 0 means no guard, 1 means cancel the next fall hit, and 2 means a reduced roll hit.
         */
        int fallGuard;
        int fallGuardTicks;
        /** Last state broadcast, to suppress redundant synchronizations. */
        int lastSentGas = -1;
        boolean lastSentActive;
        /** One cushion per take-off. */
        boolean cushionUsed;
        /**
         * Bit per side for hooks the client locked; a locked, latched hook is kept while hooks are
         * not allowed.
         */
        int lockedMask;

        /**
         * Live hooks only: retracting or removed hooks do not count.
         */
        boolean anyHook() {
            return hooks[0] != null && !hooks[0].isRetracting() && !hooks[0].isRemoved()
                    || hooks[1] != null && !hooks[1].isRetracting() && !hooks[1].isRemoved();
        }

        /**
         * Unlike anyHook, retraction is not checked here; only being latched and not removed
         * matter.
         */
        boolean latched() {
            return hooks[0] != null && !hooks[0].isRemoved() && hooks[0].isLatched()
                    || hooks[1] != null && !hooks[1].isRemoved() && hooks[1].isLatched();
        }
    }
}
