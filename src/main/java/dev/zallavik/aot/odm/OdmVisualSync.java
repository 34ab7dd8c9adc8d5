/*
 * Keeps one Entry per player UUID with the state the player asked for, the state last broadcast
 * and the tick of that broadcast. accept stores incoming Update payloads. flush runs at the end of
 * every server tick and sends a Snapshot to the player's trackers when the state has changed or
 * REFRESH ticks have passed. A dead player, a spectator or a player without ODM is forced to IDLE.
 * New trackers get the current state straight away, and entries are dropped on disconnect and
 * cleared when the server stops.
 */
package dev.zallavik.aot.odm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/** Relays each player's visual state to the players tracking them, on change or every
 *  {@link OdmVisualState#REFRESH} ticks, and to new trackers through Fabric start-tracking. */
public final class OdmVisualSync {
	/**
	 * Only players who have sent at least one Update have an entry.
	 */
	private static final Map<UUID, Entry> STATES = new HashMap<>();

	private OdmVisualSync() {
	}

	/**
	 * Registers both payload types before hooking up the receiver and the events that send or read
	 * them.
	 */
	public static void register() {
		PayloadTypeRegistry.serverboundPlay().register(OdmVisualState.Update.TYPE, OdmVisualState.Update.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(OdmVisualState.Snapshot.TYPE, OdmVisualState.Snapshot.CODEC);

		ServerPlayNetworking.registerGlobalReceiver(OdmVisualState.Update.TYPE,
				(update, context) -> accept(context.player(), update.state()));
		// The new observer gets the wanted state, not the last sent one. Players with no entry
		// send nothing.
		EntityTrackingEvents.START_TRACKING.register((source, observer) -> {
			if (source instanceof ServerPlayer p) {
				Entry entry = STATES.get(p.getUUID());
				if (entry != null) send(observer, new OdmVisualState.Snapshot(p.getId(), entry.wanted));
			}
		});
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			for (ServerPlayer p : server.getPlayerList().getPlayers()) flush(p, server.getTickCount());
		});
		ServerPlayConnectionEvents.DISCONNECT.register((h, s) -> STATES.remove(h.player.getUUID()));
		ServerLifecycleEvents.SERVER_STOPPED.register(s -> STATES.clear());
	}

	public static void accept(ServerPlayer p, OdmVisualState state) {
		// The server replaces the client's request with IDLE whenever the player is not allowed to
		// show an ODM pose.
		if (!p.isAlive() || p.isSpectator() || !OdmLink.hasOdm(p)) state = OdmVisualState.IDLE;
		STATES.computeIfAbsent(p.getUUID(), id -> new Entry()).wanted = state;
	}

	public static void flush(ServerPlayer p, long tick) {
		Entry entry = STATES.get(p.getUUID());
		if (entry == null) return;
		// Checked again every tick, so a player who dies or loses ODM after their last Update is
		// broadcast as IDLE without any new packet.
		if (!p.isAlive() || p.isSpectator() || !OdmLink.hasOdm(p)) entry.wanted = OdmVisualState.IDLE;
		// sent starts as null, so the first flush always sends. An unchanged state with last at
		// 100 is skipped at tick 139 and re-sent at tick 140.
		if (entry.wanted.equals(entry.sent) && tick - entry.last < OdmVisualState.REFRESH) return;

		OdmVisualState.Snapshot packet = new OdmVisualState.Snapshot(p.getId(), entry.wanted);
		for (ServerPlayer observer : PlayerLookup.tracking(p)) send(observer, packet);
		// Recorded even when nobody is tracking the player, so the next send waits for a change or
		// the refresh interval.
		entry.sent = entry.wanted;
		entry.last = tick;
	}

	private static void send(ServerPlayer observer, OdmVisualState.Snapshot packet) {
		// Skips observers whose client has not registered the Snapshot channel.
		if (ServerPlayNetworking.canSend(observer, OdmVisualState.Snapshot.TYPE))
			ServerPlayNetworking.send(observer, packet);
	}

	private static final class Entry {
		OdmVisualState wanted = OdmVisualState.IDLE;
		OdmVisualState sent;
		long last;
	}
}
