/*
 * Runs the harness on the server: the menu, timed gas refills and timed blade reloads, each
 * started by a client action payload and then advanced once per server tick. A refill keeps an
 * elapsed-tick counter per player in GAS_REFILLS and passes through a connect phase of HOSE_TICKS,
 * then pours each tick from a station, the canister or the bottles until it is full, the source is
 * empty or it is aborted. A reload stores a countdown in BLADE_RELOADS and swaps the most-worn
 * grip blade when it ends. Visual payloads go to the player and to everyone tracking them. All
 * five maps are keyed by player UUID and emptied on disconnect and on server stop.
 */
package dev.zallavik.aot.harness;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.ModSounds;
import dev.zallavik.aot.block.GasGeyserBlockEntity;
import dev.zallavik.aot.block.GasStation;
import dev.zallavik.aot.odm.OdmServer;
import dev.zallavik.aot.odm.ThrownBladeEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side harness logic: opening the menu, blade reloads (from the belt
 * boxes or from loose blades in the inventory) and gas refilling (from a
 * station, the canister or bottles).
 */
public final class HarnessServer {
    private HarnessServer() {
    }

    // Loose-blade mount, used when the belt is empty but blades sit in the inventory.
    public static final int RELOAD_FROM_INVENTORY_TICKS = 30;
    /**
     * Belt-box reload countdown, much shorter than the loose-blade one; used as the starting value
     * in BLADE_RELOADS.
     */
    public static final int RELOAD_FROM_BOX_TICKS = 8;
    /**
     * Length of the connect phase: gas starts to flow on the tick whose elapsed count equals this
     * value, and isRefilling turns true from then on.
     */
    public static final int HOSE_TICKS = 20;
    /**
     * Extra ticks added to every refill's duration after the pour ends, covering the disconnect.
     */
    public static final int GAS_TAIL_TICKS = 8;
    /**
     * Source ids sent to clients in the payload's hands field to choose the refill animation, and
     * switched on by gasCues.
     */
    public static final int SOURCE_CANISTER = 1;
    public static final int SOURCE_STATION = 2;
    public static final int SOURCE_BOTTLES = 3;
    // Gas moved per tick from a canister or bottles.
    public static final int GAS_PER_TICK = 20;
    /**
     * Elapsed ticks of each running refill, starting at 0 and raised by one each tick while the
     * refill continues.
     */
    private static final Map<UUID, Integer> GAS_REFILLS = new HashMap<>();
    /**
     * Start time, duration and source of each refill's visual, kept so late trackers and progress
     * updates can resend it.
     */
    private static final Map<UUID, GasVisual> GAS_VISUALS = new HashMap<>();
    /**
     * Station a refill draws from; having an entry marks the refill as station-fed, so losing the
     * station aborts it rather than switching to the canister.
     */
    private static final Map<UUID, BlockPos> GAS_STATIONS = new HashMap<>();
    /**
     * Remaining ticks of each blade reload, counted down in tick.
     */
    private static final Map<UUID, Integer> BLADE_RELOADS = new HashMap<>();
    /**
     * Last BLADES payload sent per player, replayed to new trackers while its game-time window is
     * still open.
     */
    private static final Map<UUID, ReloadVisualPayload> BLADE_VISUALS = new HashMap<>();
    /**
     * Return codes of tickGas; tick keeps a refill only on GAS_GOING.
     */
    private static final int GAS_GOING = 1;
    private static final int GAS_DONE = 0;
    private static final int GAS_ABORTED = -1;
    // A station counts only while its centre is within this many blocks of the player.
    private static final int STATION_RANGE = 4;

    public static void init() {
        PayloadTypeRegistry.clientboundPlay().register(ReloadVisualPayload.TYPE, ReloadVisualPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(HarnessActionPayload.TYPE, HarnessActionPayload.CODEC);
        // The handler is queued with the server's execute, so the static maps are changed on the
        // same thread as tick.
        ServerPlayNetworking.registerGlobalReceiver(HarnessActionPayload.TYPE, (payload, context) ->
                context.server().execute(() -> handle(context.player(), payload.action())));
        BeltServer.init();
        ServerTickEvents.END_SERVER_TICK.register(HarnessServer::tick);
        // Only players are replayed, and only to observers whose client has registered the visual
        // payload type.
        EntityTrackingEvents.START_TRACKING.register((entity, observer) -> {
            if (entity instanceof ServerPlayer player
                    && ServerPlayNetworking.canSend(observer, ReloadVisualPayload.TYPE)) {
                // Late trackers get a blade swap that is still running and any
                // ongoing gas refill visual.
                ReloadVisualPayload blade = BLADE_VISUALS.get(player.getUUID());
                // A blade visual that started at game time 100 with duration 8 is replayed only
                // while the game time is below 108.
                if (blade != null && player.level().getGameTime() < blade.started() + blade.duration()) {
                    ServerPlayNetworking.send(observer, blade);
                }
                GasVisual gas = GAS_VISUALS.get(player.getUUID());
                // A gas visual is replayed for as long as its entry exists, with its stored start
                // time so the observer's animation stays in step.
                if (gas != null) {
                    ServerPlayNetworking.send(observer, new ReloadVisualPayload(player.getId(),
                            ReloadVisualPayload.GAS, gas.source(), gas.started(), gas.duration()));
                }
            }
        });
        // Clears every per-player map so no refill or reload carries over to the next login.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID id = handler.player.getUUID();
            GAS_REFILLS.remove(id);
            GAS_VISUALS.remove(id);
            GAS_STATIONS.remove(id);
            BLADE_RELOADS.remove(id);
            BLADE_VISUALS.remove(id);
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            GAS_REFILLS.clear();
            GAS_VISUALS.clear();
            GAS_STATIONS.clear();
            BLADE_RELOADS.clear();
            BLADE_VISUALS.clear();
        });
    }

    /**
     * Unknown action ids fall through to an empty default and are ignored.
     */
    private static void handle(ServerPlayer player, int action) {
        switch (action) {
            case HarnessActionPayload.OPEN -> open(player);
            case HarnessActionPayload.RELOAD_BLADES -> requestBladeReload(player);
            case HarnessActionPayload.GAS_START -> startGas(player);
            case HarnessActionPayload.GAS_STOP -> stopGas(player);
            default -> {
            }
        }
    }

    private static void say(ServerPlayer player, String key) {
        player.sendOverlayMessage(Component.translatable(key));
    }

    // === Menu =======================================================================
    private static void open(ServerPlayer player) {
        // A missing harness stops before any belt state is touched.
        if (!HarnessAccess.wearsHarness(player)) {
            say(player, "message.kiwy_aot.harness.not_worn");
            return;
        }
        BeltServer.migrateLooseTool(player);
        // The belt view shows the lent tool's slot, so the loan ends first.
        BeltServer.restore(player);
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new HarnessMenu(id, inventory, new HarnessContainer(p), new BeltContainer(p)),
                Component.translatable("container.kiwy_aot.harness")));
    }

    // === Gas ========================================================================
    // A refill draws from a nearby station if there is one, else from the canister
    // or the bottles, until the player stops it or the source runs out.
    private static void startGas(ServerPlayer player) {
        // Without an ODM nothing is stored, so no refill starts.
        if (!HarnessAccess.hasOdm(player)) {
            say(player, "message.kiwy_aot.harness.no_odm");
            return;
        }
        // Any nearby station with gas wins over the canister and bottles, even when those also
        // hold gas.
        BlockPos station = nearbyStation(player);
        boolean canisterSlot = !HarnessAccess.get(player, HarnessSlots.CANISTER).isEmpty();
        if (station != null) {
            // A station fills the canister too, so only a full nape and full
            // canister (if any) count as full.
            boolean full = OdmGas.get(player) >= OdmGas.MAX
                    && (!canisterSlot || OdmGas.canister(player) >= OdmGas.MAX);
            // Both the nape and a present canister must be full to refuse; an empty canister slot
            // is skipped so the nape alone decides.
            if (full) {
                say(player, "message.kiwy_aot.gas.full");
                return;
            }
            // Stored before refillTicks is called below, because refillTicks finds the station
            // only through this map.
            GAS_STATIONS.put(player.getUUID(), station);
        } else {
            // With no station, the reserves are checked before fullness, so a full nape and an
            // empty reserve report the empty-reserve message.
            if (OdmGas.canister(player) <= 0 && OdmGas.bottles(player) <= 0) {
                // A sealed geyser site nearby takes precedence over the generic
                // empty-reserve message.
                say(player, takenGeyserNearby(player) ? "block.kiwy_aot.gas_geyser.taken"
                        : canisterSlot ? "message.kiwy_aot.gas.canister_empty" : "message.kiwy_aot.gas.no_canister");
                return;
            }
            if (OdmGas.get(player) >= OdmGas.MAX) {
                say(player, "message.kiwy_aot.gas.full");
                return;
            }
            // Clears a station left from an earlier refill so this one is treated as canister- or
            // bottle-fed.
            GAS_STATIONS.remove(player.getUUID());
        }
        // Restarts the elapsed counter at 0; a start while a refill is running replaces its
        // counter.
        GAS_REFILLS.put(player.getUUID(), 0);
        // Source shown: station, else canister while it holds gas, else bottles.
        int duration = refillTicks(player);
        // The canister is shown as the source whenever it still holds gas, otherwise the bottles.
        int source = station != null ? SOURCE_STATION
                : OdmGas.canister(player) > 0 ? SOURCE_CANISTER : SOURCE_BOTTLES;
        GAS_VISUALS.put(player.getUUID(), new GasVisual(player.level().getGameTime(), duration, source));
        visual(player, ReloadVisualPayload.GAS, source, duration);
        say(player, station != null ? "message.kiwy_aot.gas.station" : "message.kiwy_aot.gas.connecting");
    }

    /**
     * Returns the nearest station that still holds gas, or null when none is in range.
     */
    private static BlockPos nearbyStation(ServerPlayer player) {
        BlockPos center = player.blockPosition();
        // The search covers a 7×7×7 cube and picks the nearest station within STATION_RANGE that
        // still holds gas.
        int r = 3;
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        // betweenClosed reuses one mutable position, so the winner is copied with immutable before
        // it is kept.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            if (player.level().getBlockEntity(pos) instanceof GasStation station && station.stationGas() > 0) {
                double distance = pos.distToCenterSqr(player.position());
                // Strict less-than keeps the first station found when two are equally near; a
                // station at a cube corner, more than 4 blocks from the player, is skipped.
                if (distance <= STATION_RANGE * STATION_RANGE && distance < bestDistance) {
                    bestDistance = distance;
                    best = pos.immutable();
                }
            }
        }
        return best;
    }

    /**
     * Scans the same 7×7×7 cube as nearbyStation and returns on the first geyser whose blocksGas
     * is true; it only chooses which message the player sees.
     */
    private static boolean takenGeyserNearby(ServerPlayer player) {
        BlockPos center = player.blockPosition();
        int r = 3;
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-r, -r, -r), center.offset(r, r, r))) {
            if (player.level().getBlockEntity(pos) instanceof GasGeyserBlockEntity geyser && geyser.blocksGas()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the stored station again on every call: it must still be within range and still be a
     * GasStation, or null is returned. Its gas level is not checked here; tickGas deals with an
     * empty station through the transfer result.
     */
    private static GasStation station(ServerPlayer player) {
        BlockPos pos = GAS_STATIONS.get(player.getUUID());
        return pos != null && pos.distToCenterSqr(player.position()) <= STATION_RANGE * STATION_RANGE
                && player.level().getBlockEntity(pos) instanceof GasStation station ? station : null;
    }

    // Total time of the hose job: the connect, the pour and the disconnect. A station
    // pour counts the room in both the nape and the canister, limited by the
    // station's gas; other sources use gasRefillDuration.
    private static int refillTicks(ServerPlayer player) {
        GasStation station = station(player);
        if (station != null) {
            boolean canisterSlot = !HarnessAccess.get(player, HarnessSlots.CANISTER).isEmpty();
            // Room counts the canister only when one is in its slot, matching the fullness test in
            // startGas.
            int room = OdmGas.MAX - OdmGas.get(player)
                    + (canisterSlot ? OdmGas.MAX - OdmGas.canister(player) : 0);
            int units = Math.min(room, station.stationGas());
            int rate = GasStation.ODM_FILL_PER_TICK;
            // Ceiling division turns units into pour ticks; for example 45 units at a rate of 20
            // take 3 ticks, so the job lasts HOSE_TICKS + 3 + 1 + GAS_TAIL_TICKS.
            return HOSE_TICKS + (units + rate - 1) / rate + 1 + GAS_TAIL_TICKS;
        }
        return gasRefillDuration(OdmGas.get(player), OdmGas.canister(player) + OdmGas.bottles(player));
    }

    /**
     * True once the hose has connected and gas is being poured.
     */
    public static boolean isRefilling(ServerPlayer player) {
        // A missing entry defaults to GAS_ABORTED (-1), so a player with no refill reads as not
        // refilling, as does one still in the connect phase.
        return GAS_REFILLS.getOrDefault(player.getUUID(), GAS_ABORTED) >= HOSE_TICKS;
    }

    /**
     * Total time of a hose job refilling {@code gas} units from the {@code reserve}
     * available: connect + bleed + disconnect. The units poured are limited by both
     * the room left and the reserve, so an empty reserve doesn't extend the job.
     */
    public static int gasRefillDuration(int gas, int reserve) {
        // Both inputs are clamped at 0. With room of at least 50 and a reserve of 50, units is 50,
        // the pour takes 3 ticks and the total is 20 + 3 + 1 + 8 = 32; with an empty reserve it is
        // 29.
        int units = Math.min(Math.max(0, OdmGas.MAX - gas), Math.max(0, reserve));
        return HOSE_TICKS + (units + GAS_PER_TICK - 1) / GAS_PER_TICK + 1 + GAS_TAIL_TICKS;
    }

    /**
     * Called from the GAS_STOP action; a stop with no running refill sends nothing.
     */
    private static void stopGas(ServerPlayer player) {
        GAS_VISUALS.remove(player.getUUID());
        GAS_STATIONS.remove(player.getUUID());
        if (GAS_REFILLS.remove(player.getUUID()) != null) {
            visual(player, ReloadVisualPayload.GAS_STOP, SOURCE_CANISTER, 0);
        }
    }

    /**
     * Called after the counter has been raised, with the new elapsed count. It recomputes the
     * duration from the source's current state and sends GAS_PROGRESS only when that value
     * changed, so a steady pour sends no packets.
     */
    private static void refreshGasVisual(ServerPlayer player, int elapsed) {
        GasVisual old = GAS_VISUALS.get(player.getUUID());
        if (old == null) {
            return;
        }
        // Before the pour begins, elapsed cancels out and the duration equals refillTicks;
        // afterwards refillTicks no longer includes time spent, so subtracting HOSE_TICKS and
        // adding elapsed gives elapsed plus the remaining pour, one tick and the tail.
        int duration = elapsed + refillTicks(player) - Math.min(elapsed, HOSE_TICKS);
        if (duration == old.duration()) {
            return;
        }
        GAS_VISUALS.put(player.getUUID(), new GasVisual(old.started(), duration, old.source()));
        sendVisual(player, new ReloadVisualPayload(player.getId(), ReloadVisualPayload.GAS_PROGRESS,
                old.source(), old.started(), duration));
    }

    /**
     * Ends a refill that finished normally: the stored visual is removed, the close sound plays
     * and the client's bar is moved to end GAS_TAIL_TICKS after now, if that differs from the
     * stored duration.
     */
    private static void finishGasVisual(ServerPlayer player, int elapsed) {
        GasVisual old = GAS_VISUALS.remove(player.getUUID());
        if (old == null) {
            return;
        }
        sound(player, SoundEvents.IRON_TRAPDOOR_CLOSE, 0.45F, 1.7F);
        int duration = elapsed + GAS_TAIL_TICKS;
        if (duration != old.duration()) {
            sendVisual(player, new ReloadVisualPayload(player.getId(), ReloadVisualPayload.GAS_PROGRESS,
                    old.source(), old.started(), duration));
        }
    }

    private static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        // A null player argument means the sound is sent to every nearby player, the refilling one
        // included, at about hip height.
        player.level().playSound(null, player.getX(), player.getY() + 0.9, player.getZ(),
                sound, SoundSource.PLAYERS, volume, pitch);
    }

    // Sounds and particles of the refill for each source: the connect, the pour
    // starting at HOSE_TICKS, and smoke puffs while it runs.
    private static void gasCues(ServerPlayer player, int ticks, int source) {
        ServerLevel level = player.level();
        // Puts the emitter 0.3 blocks to the player's side by turning the body yaw a further 90
        // degrees.
        double hipX = player.getX() - Math.sin(Math.toRadians(player.yBodyRot + 90.0F)) * 0.3;
        double hipZ = player.getZ() + Math.cos(Math.toRadians(player.yBodyRot + 90.0F)) * 0.3;
        double hipY = player.getY() + 0.85;
        switch (source) {
            // Each source has its own connect sounds at fixed elapsed ticks inside the hose phase;
            // ticks is the refill's elapsed count.
            case SOURCE_CANISTER -> {
                if (ticks == 4) {
                    sound(player, SoundEvents.ARMOR_EQUIP_IRON.value(), 0.5F, 1.4F);
                }
                if (ticks == 12) {
                    sound(player, SoundEvents.CHAIN_PLACE, 0.7F, 1.6F);
                }
            }
            case SOURCE_STATION -> {
                if (ticks == 6) {
                    sound(player, SoundEvents.CHAIN_PLACE, 0.5F, 0.9F);
                }
                if (ticks == 14) {
                    sound(player, SoundEvents.CHAIN_PLACE, 0.7F, 1.6F);
                }
                if (ticks == 18) {
                    sound(player, SoundEvents.LEVER_CLICK, 0.5F, 1.3F);
                }
            }
            default -> {
                if (ticks == 4) {
                    sound(player, SoundEvents.ITEM_PICKUP, 0.4F, 0.8F);
                }
                if (ticks == 11) {
                    sound(player, SoundEvents.BOTTLE_FILL, 0.6F, 1.9F);
                    level.sendParticles(ParticleTypes.POOF, hipX, hipY + 0.5, hipZ, 2, 0.05, 0.05, 0.05, 0.01);
                }
                if (ticks == HOSE_TICKS) {
                    sound(player, SoundEvents.BOTTLE_EMPTY, 0.7F, 1.1F);
                }
            }
        }
        // Every source plays the gas sound and a smoke burst on the tick the pour begins; the
        // copper trapdoor sound is left out for bottles.
        if (ticks == HOSE_TICKS) {
            sound(player, ModSounds.ODM_GAS, 0.55F, 1.35F);
            if (source != SOURCE_BOTTLES) {
                sound(player, SoundEvents.COPPER_TRAPDOOR_OPEN, 0.4F, 1.8F);
            }
            level.sendParticles(ParticleTypes.WHITE_SMOKE, hipX, hipY, hipZ, 6, 0.08, 0.05, 0.08, 0.03);
        }
        // While pouring, one smoke puff rises every sixth tick.
        if (ticks > HOSE_TICKS && ticks % 6 == 0) {
            level.sendParticles(ParticleTypes.WHITE_SMOKE, hipX, hipY, hipZ, 1, 0.04, 0.03, 0.04, 0.01);
        }
    }

    /**
     * Draws a smoke arc from just above the station's centre to the player's hip on even ticks
     * only.
     */
    private static void stationStream(ServerPlayer player, BlockPos pos, int ticks) {
        if (ticks % 2 != 0) {
            return;
        }
        ServerLevel level = player.level();
        Vec3 from = Vec3.atCenterOf(pos).add(0, 0.55, 0);
        Vec3 to = player.position().add(0, 0.85, 0);
        Vec3 line = to.subtract(from);
        // About 2.5 particles per block of distance, never fewer than 3.
        int points = Math.max(3, (int) (line.length() * 2.5));
        for (int i = 0; i < points; i++) {
            // The ticks * 0.2 offset, wrapped modulo points, shifts every particle along the line
            // from tick to tick, so the stream appears to flow toward the player; the sine term
            // lifts the middle by up to 0.35 blocks.
            double t = ((i + ticks * 0.2) % points) / points;
            Vec3 p = from.add(line.scale(t)).add(0, Math.sin(t * Math.PI) * 0.35, 0);
            level.sendParticles(ParticleTypes.WHITE_SMOKE, p.x, p.y, p.z, 1, 0.01, 0.01, 0.01, 0);
        }
    }

    /**
     * Stamps the payload with the current game time as its start.
     */
    private static void visual(ServerPlayer player, int action, int hands, int duration) {
        sendVisual(player, new ReloadVisualPayload(player.getId(), action, hands,
                player.level().getGameTime(), duration));
    }

    private static void sendVisual(ServerPlayer player, ReloadVisualPayload packet) {
        // Only blade payloads are recorded; gas visuals are kept in GAS_VISUALS instead.
        if (packet.action() == ReloadVisualPayload.BLADES) {
            BLADE_VISUALS.put(player.getUUID(), packet);
        }
        if (ServerPlayNetworking.canSend(player, ReloadVisualPayload.TYPE)) {
            ServerPlayNetworking.send(player, packet);
        }
        for (ServerPlayer observer : PlayerLookup.tracking(player)) {
            // The player is skipped here so they never receive the same packet twice.
            if (observer != player && ServerPlayNetworking.canSend(observer, ReloadVisualPayload.TYPE)) {
                ServerPlayNetworking.send(observer, packet);
            }
        }
    }

    /** @return 1 = keep pouring, 0 = finished (full or source empty), -1 = aborted */
    private static int tickGas(ServerPlayer player, int ticks) {
        // Removing the ODM mid-refill aborts it at once.
        if (!HarnessAccess.hasOdm(player)) {
            return GAS_ABORTED;
        }
        boolean fromStation = GAS_STATIONS.containsKey(player.getUUID());
        GasStation station = station(player);
        // A station-fed refill whose station moved out of range or was removed aborts instead of
        // falling back to the canister.
        if (fromStation && station == null) {
            say(player, "message.kiwy_aot.gas.station_lost");
            return GAS_ABORTED;
        }
        GasVisual visual = GAS_VISUALS.get(player.getUUID());
        // With no stored visual the canister cues are used.
        gasCues(player, ticks, visual == null ? SOURCE_CANISTER : visual.source());
        if (ticks < HOSE_TICKS) {
            return GAS_GOING;
        }
        // station is non-null only when GAS_STATIONS holds an entry, so this branch serves station
        // refills alone.
        if (station != null) {
            if (OdmGas.transferFromStation(player, station, GasStation.ODM_FILL_PER_TICK) > 0) {
                stationStream(player, GAS_STATIONS.get(player.getUUID()), ticks);
                return GAS_GOING;
            }
            // A transfer of 0 means the station is empty or the harness is full; the station's own
            // message covers the first case.
            say(player, station.stationGas() <= 0 ? station.emptyMessage() : "message.kiwy_aot.gas.full");
            return GAS_DONE;
        }
        // The canister is tried first; the bottles are used only on a tick in which the canister
        // gave nothing.
        int moved = OdmGas.transferFromCanister(player, GAS_PER_TICK);
        if (moved == 0) {
            // Nothing came from the canister: pour from the bottles instead.
            moved = OdmGas.transferFromBottles(player, GAS_PER_TICK);
        }
        if (moved > 0) {
            return GAS_GOING;
        }
        // Reports full when the nape is at MAX; otherwise the canister and bottles are both spent.
        say(player, OdmGas.get(player) >= OdmGas.MAX ? "message.kiwy_aot.gas.full"
                : "message.kiwy_aot.gas.canister_empty");
        return GAS_DONE;
    }

    // === Blades =====================================================================
    // Mounted blades ride on their grip as data in HarnessComponents.MOUNTED_BLADE:
    // slot 0 the active blade, slot 1 the spare.

    /** Which blade a reload replaces: grip hand, spare flag, side and wear. */
    private record BladeSlot(InteractionHand hand, boolean spare, int side, int wear) {
    }

    // Blades come from the belt boxes when the ODM is worn and the boxes hold any,
    // otherwise from loose blades in the inventory, which takes longer.
    public static void requestBladeReload(ServerPlayer player) {
        // The loan is ended before the grip is read, as open does before showing the belt.
        BeltServer.restore(player);
        // Only one reload runs per player; repeat requests are ignored until it ends.
        if (BLADE_RELOADS.containsKey(player.getUUID())) {
            return;
        }
        List<InteractionHand> hands = gripHands(player);
        if (hands.isEmpty()) {
            say(player, "message.kiwy_aot.blades.no_grip");
            return;
        }
        BladeSlot slot = mostWorn(player);
        if (slot == null) {
            say(player, "message.kiwy_aot.blades.fresh");
            return;
        }
        boolean hasOdm = HarnessAccess.hasOdm(player);
        // Without an ODM the box counts are two zeros, so the inventory is the only source.
        int[] boxes = hasOdm ? HarnessAccess.bladeCounts(player) : new int[2];
        boolean fromBoxes = hasOdm && boxes[0] + boxes[1] > 0;
        if (!fromBoxes && countInventoryBlades(player) == 0) {
            say(player, "message.kiwy_aot.blades.none");
            return;
        }
        int duration = fromBoxes ? RELOAD_FROM_BOX_TICKS : RELOAD_FROM_INVENTORY_TICKS;
        BLADE_RELOADS.put(player.getUUID(), duration);
        // The hands field tells the client which side animates: 1 for side 0, 2 for side 1.
        visual(player, ReloadVisualPayload.BLADES, slot.side() == 0 ? 1 : 2, duration);
    }

    /**
     * Lists the hands holding a grip, in the enum's order: main hand, then off hand.
     */
    private static List<InteractionHand> gripHands(ServerPlayer player) {
        return Arrays.stream(InteractionHand.values())
                .filter(hand -> player.getItemInHand(hand).getItem() == ModItems.GRIP).toList();
    }

    private static int countInventoryBlades(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            // The left box's placement rule serves as the test for whether a stack is a blade.
            if (HarnessSlots.mayPlace(HarnessSlots.LEFT_BLADES, stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * Empty slots score 1 so they count as worn and get filled; broken blades score at least 1000,
     * so they are picked ahead of any blade with fewer uses.
     */
    private static int wear(ItemStack blade) {
        if (blade.isEmpty()) {
            return 1;
        }
        int uses = blade.getOrDefault(HarnessComponents.BLADE_USES, 0);
        // A blade without a uses component scores 0 and is treated as fresh.
        return blade.getItem() == ModItems.BLADE_BROKEN ? Math.max(uses, 1000) : uses;
    }

    // Picks the slot with the highest wear; an empty slot counts as worn so it gets
    // filled, a fresh blade (no wear) is never replaced.
    private static BladeSlot mostWorn(ServerPlayer player) {
        List<InteractionHand> grips = gripHands(player);
        BladeSlot best = null;
        for (InteractionHand hand : grips) {
            ItemStack grip = player.getItemInHand(hand);
            int side = hand == InteractionHand.MAIN_HAND ? 0 : 1;
            List<BladeSlot> slots = new java.util.ArrayList<>();
            // The spare is only considered with a single grip, and it then counts as side 1
            // whichever hand holds the grip.
            slots.add(new BladeSlot(hand, false, side, wear(mountedBlade(grip))));
            // The spare only counts, on the off-hand side, when exactly one grip
            // is held.
            if (grips.size() == 1) {
                slots.add(new BladeSlot(hand, true, 1, wear(spareBlade(grip))));
            }
            for (BladeSlot slot : slots) {
                // Strict greater-than keeps the first of equal wears, so the main hand wins over
                // the off hand and the active blade over the spare. Slots with wear 0 are never
                // picked, and null means every slot holds a fresh blade.
                if (slot.wear() > 0 && (best == null || slot.wear() > best.wear())) {
                    best = slot;
                }
            }
        }
        return best;
    }

    // With two grips held, spares go back to the inventory first; then the most-worn
    // slot is replaced from the belt boxes (else loose inventory blades) and the old
    // blade is thrown while the ODM is active, otherwise dropped.
    private static void reloadBlades(ServerPlayer player) {
        List<InteractionHand> grips = gripHands(player);
        // With two grips held, each grip keeps only its active blade; each spare goes to the
        // inventory or is dropped at the player's feet when the inventory is full.
        if (grips.size() > 1) {
            for (InteractionHand hand : grips) {
                ItemStack grip = player.getItemInHand(hand);
                ItemStack spare = spareBlade(grip);
                if (spare.isEmpty()) {
                    continue;
                }
                mountPair(grip, mountedBlade(grip), ItemStack.EMPTY);
                if (!player.getInventory().add(spare)) {
                    player.spawnAtLocation(player.level(), spare);
                }
            }
        }
        // Chosen again after the spares were moved, since the grips may differ from when the
        // reload was requested.
        BladeSlot slot = mostWorn(player);
        if (slot == null) {
            say(player, "message.kiwy_aot.blades.fresh");
            return;
        }
        boolean hasOdm = HarnessAccess.hasOdm(player);
        ItemStack harness = hasOdm ? HarnessAccess.harness(player) : ItemStack.EMPTY;
        // The box contents are edited in this list and written back to the harness only at the
        // end, and only with an ODM.
        NonNullList<ItemStack> items = HarnessAccess.load(harness);
        ItemStack grip = player.getItemInHand(slot.hand());
        ItemStack active = mountedBlade(grip);
        ItemStack spare = spareBlade(grip);
        ItemStack old = slot.spare() ? spare : active;
        // Side 0 draws from the right box first and side 1 from the left; takeBlade tries the
        // other box and then the inventory.
        ItemStack blade = takeBlade(player, items, hasOdm, slot.side() == 0 ? HarnessSlots.RIGHT_BLADES : HarnessSlots.LEFT_BLADES); // slot's own side first
        if (blade.isEmpty()) {
            say(player, "message.kiwy_aot.blades.none");
            return;
        }
        InteractionHand throwHand = slot.side() == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        // A replaced blade, broken or not, is thrown from the matching side while the ODM is
        // active.
        if (!old.isEmpty() && OdmServer.isActive(player)) {
            throwBlade(player, throwHand, old);
        } else if (!old.isEmpty() && old.getItem() != ModItems.BLADE_BROKEN) {
            // Broken blades are discarded; only usable ones are dropped.
            player.spawnAtLocation(player.level(), old);
        }
        // Replacing the spare leaves the active blade in place; replacing the active one keeps the
        // spare.
        if (slot.spare()) {
            mountPair(grip, active, blade); // new spare; active untouched
        } else {
            mountPair(grip, blade, spare); // new active; the spare stays put
        }
        if (hasOdm) {
            HarnessAccess.save(harness, items);
        }
        player.level().playSound(null, player, SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.PLAYERS, 0.7F, 1.4F);
    }

    private static void throwBlade(ServerPlayer player, InteractionHand hand, ItemStack blade) {
        ThrownBladeEntity thrown = new ThrownBladeEntity(player.level(), player, blade);
        // Throws 6 degrees of yaw to the side of the hand, at speed 1.4 with inaccuracy 1.0.
        float spread = hand == InteractionHand.MAIN_HAND ? -6.0F : 6.0F;
        thrown.shootFromRotation(player, player.getXRot(), player.getYRot() + spread, 0.0F, 1.4F, 1.0F);
        player.level().addFreshEntity(thrown);
        player.level().playSound(null, player, SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 0.5F, 1.6F);
    }

    /** A grip's active blade (empty if bare). */
    public static ItemStack mountedBlade(ItemStack grip) {
        // copyOne gives a copy of the first stored stack, or an empty stack when there is none.
        ItemContainerContents pair = grip.getOrDefault(HarnessComponents.MOUNTED_BLADE, ItemContainerContents.EMPTY);
        return pair.copyOne();
    }

    /** A grip's spare blade (empty if only one is mounted). */
    public static ItemStack spareBlade(ItemStack grip) {
        // Copies into a two-slot list so a grip with a single blade leaves slot 1 empty.
        NonNullList<ItemStack> pair = NonNullList.withSize(2, ItemStack.EMPTY);
        grip.getOrDefault(HarnessComponents.MOUNTED_BLADE, ItemContainerContents.EMPTY).copyInto(pair);
        return pair.get(1);
    }

    /** Write active (slot 0) + spare (slot 1) blades onto a grip; both empty clears it. */
    public static void mountPair(ItemStack grip, ItemStack active, ItemStack spare) {
        // Empty stacks are skipped instead of stored, so mountPair(grip, EMPTY, blade) stores the
        // blade in slot 0, where it then reads as the active blade.
        List<ItemStack> blades = new java.util.ArrayList<>();
        if (!active.isEmpty()) {
            blades.add(active);
        }
        if (!spare.isEmpty()) {
            blades.add(spare);
        }
        grip.set(HarnessComponents.MOUNTED_BLADE,
                blades.isEmpty() ? ItemContainerContents.EMPTY : ItemContainerContents.fromItems(blades));
    }

    /**
     * Blades come from the harness boxes only with an ODM; the inventory is the last source in
     * every case.
     */
    private static ItemStack takeBlade(ServerPlayer player, NonNullList<ItemStack> items, boolean hasOdm, int box) {
        ItemStack blade = ItemStack.EMPTY;
        if (hasOdm) {
            blade = takeFromBox(items, box);
            if (blade.isEmpty()) {
                blade = takeFromBox(items, box == HarnessSlots.RIGHT_BLADES ? HarnessSlots.LEFT_BLADES : HarnessSlots.RIGHT_BLADES); // other box if the first ran dry
            }
        }
        return blade.isEmpty() ? takeFromInventory(player) : blade;
    }

    private static ItemStack takeFromBox(NonNullList<ItemStack> items, int start) {
        // Scans the box's BLADES_PER_BOX slots from its first index and removes the whole stack
        // found in the first filled slot.
        for (int i = start; i < start + HarnessSlots.BLADES_PER_BOX; i++) {
            if (!items.get(i).isEmpty()) {
                ItemStack blade = items.get(i);
                items.set(i, ItemStack.EMPTY);
                return blade;
            }
        }
        return ItemStack.EMPTY;
    }

    private static ItemStack takeFromInventory(ServerPlayer player) {
        NonNullList<ItemStack> inventory = player.getInventory().getNonEquipmentItems();
        for (ItemStack stack : inventory) {
            if (HarnessSlots.mayPlace(HarnessSlots.LEFT_BLADES, stack)) {
                // split(1) takes a single blade from the first matching stack and shrinks that
                // stack in the inventory.
                return stack.split(1);
            }
        }
        return ItemStack.EMPTY;
    }

    private static void tick(MinecraftServer server) {
        // Advances each refill; entries are removed through the iterator so the map can change
        // while it is walked.
        Iterator<Map.Entry<UUID, Integer>> it = GAS_REFILLS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            // A player who is no longer online is treated as aborted.
            int result = player == null ? GAS_ABORTED : tickGas(player, e.getValue());
            if (result != GAS_GOING) {
                it.remove();
                GAS_STATIONS.remove(e.getKey());
                // A finished refill ends its visual with the disconnect tail; an aborted one drops
                // the visual and tells clients to stop at once.
                if (result == GAS_DONE) {
                    finishGasVisual(player, e.getValue());
                } else {
                    GAS_VISUALS.remove(e.getKey());
                    if (player != null) {
                        visual(player, ReloadVisualPayload.GAS_STOP, SOURCE_CANISTER, 0);
                    }
                }
            } else {
                e.setValue(e.getValue() + 1);
                // Raised before the refresh, so the visual is computed from the count of the tick
                // that follows.
                refreshGasVisual(player, e.getValue());
            }
        }
        Iterator<Map.Entry<UUID, Integer>> bladeIt = BLADE_RELOADS.entrySet().iterator();
        while (bladeIt.hasNext()) {
            Map.Entry<UUID, Integer> e = bladeIt.next();
            ServerPlayer player = server.getPlayerList().getPlayer(e.getKey());
            if (player == null) {
                bladeIt.remove();
                BLADE_VISUALS.remove(e.getKey());
                continue;
            }
            // A countdown of 8 is lowered on seven ticks and the swap runs on the eighth; the
            // stored visual is removed before reloadBlades runs.
            if (e.getValue() <= 1) {
                bladeIt.remove();
                BLADE_VISUALS.remove(e.getKey());
                reloadBlades(player);
            } else {
                e.setValue(e.getValue() - 1);
            }
        }
    }

    /**
     * Game time the refill began, its expected total ticks and its source id, as sent in GAS and
     * GAS_PROGRESS payloads.
     */
    private record GasVisual(long started, int duration, int source) {
    }
}
