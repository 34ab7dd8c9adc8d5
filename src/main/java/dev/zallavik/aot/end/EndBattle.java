package dev.zallavik.aot.end;

import com.mojang.serialization.Codec;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModBlocks;
import dev.zallavik.aot.harness.HarnessAccess;
import dev.zallavik.aot.harness.OdmGas;
import dev.zallavik.aot.odm.HookTargeting;
import dev.zallavik.aot.odm.OdmLink;
import dev.zallavik.aot.odm.OdmServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * La batalla del End.
 *
 * <ul>
 *   <li>Estaciones de gas: dos géiseres a cada lado del origen, colocados una
 *   sola vez en cuanto su chunk está cargado.</li>
 *   <li>Gas de los cristales: al romperse uno, recarga el ODM de los
 *   jugadores cercanos.</li>
 *   <li>Salvamento: quien cae por debajo de la altura segura con el ODM
 *   lanza un gancho automático hacia el mejor ancla.</li>
 *   <li>Aviso cuando el jugador está sobre el vacío sin anclas a su
 *   alcance.</li>
 * </ul>
 */
public final class EndBattle {

	/** Relojes por jugador: cuándo puede volver a salvarse y cuándo puede
	 * volver a recibir el aviso del vacío. */
	private static final class SafetyState {
		/**
		 * Both clocks are game-time ticks of the End level.
		 */
		long rescueReadyAt;
		long warningReadyAt;
	}

	/**
	 * This map is touched only from server tick and connection callbacks. Entries are removed on
	 * disconnect and all cleared when the server stops.
	 */
	private static final Map<UUID, SafetyState> STATES = new HashMap<>();

	private EndBattle() {
	}

	/** Qué estaciones de gas ya se colocaron, como máscara de bits. */
	public static final class Stations extends SavedData {
		public static final SavedDataType<Stations> TYPE = new SavedDataType<>(
				KiwyAot.id("end_gas_stations"), Stations::new,
				Codec.INT.xmap(Stations::new, s -> s.placed), null);

		private int placed;

		private Stations() {
		}

		private Stations(int placed) {
			this.placed = placed;
		}

		public boolean placed(int index) {
			// Bit i belongs to column i of stationColumns, so 0b11 means both stations are placed.
			// The index must stay below 32.
			return (placed & 1 << index) != 0;
		}

		/** Una vez marcada, la estación no se vuelve a colocar aunque la
		 * rompan. */
		void mark(int index) {
			placed |= 1 << index;
			setDirty();
		}
	}

	public static void register() {
		// Registered as clientbound so the client can decode the rescue hook.
		PayloadTypeRegistry.clientboundPlay().register(SafetyHookPayload.TYPE, SafetyHookPayload.CODEC);

		ServerTickEvents.END_SERVER_TICK.register(EndBattle::tickPlayers);
		// Dropping the clocks stops the map from growing and resets cooldowns when a player
		// reconnects.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> STATES.remove(handler.player.getUUID()));
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> STATES.clear());
	}

	// ------------------------------------------------------------------
	//  Estaciones de gas
	// ------------------------------------------------------------------

	private static void tickWorld(ServerLevel level) {
		// Stations are only placed in an End that has a dragon fight.
		if (!level.dimension().equals(Level.END) || level.getDragonFight() == null) {
			return;
		}
		// Checked once a second (every 20 ticks) instead of every tick.
		if (level.getGameTime() % 20L != 0L) {
			return;
		}
		// Origin (0, 0) puts the stations at columns (25, 0) and (-25, 0).
		ensureStations(level, 0, 0);
	}

	/** Coloca las estaciones que faltan en los chunks ya cargados.
	 * @return cuántas se colocaron ahora. */
	static int ensureStations(ServerLevel level, int originX, int originZ) {
		Stations data = level.getDataStorage().computeIfAbsent(Stations.TYPE);
		int[][] columns = EndBattleRules.stationColumns(originX, originZ);
		int count = 0;
		for (int i = 0; i < columns.length; i++) {
			if (data.placed(i)) {
				continue;
			}
			int x = columns[i][0];
			int z = columns[i][1];
			// getChunkNow does not load anything, so this tick never forces a chunk to generate.
			if (level.getChunkSource().getChunkNow(x >> 4, z >> 4) == null) {
				continue; // chunk sin cargar: se reintenta más tarde.
			}
			BlockPos pos = placeStation(level, x, z);
			// A null position means there was no ground or setBlock refused. The bit stays clear
			// and the station is tried again a second later.
			if (pos != null) {
				data.mark(i);
				count++;
			}
		}
		return count;
	}

	static BlockPos placeStation(ServerLevel level, int x, int z) {
		OptionalInt y = EndBattleRules.stationY(
				level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z),
				level.getMinY());
		if (y.isEmpty()) {
			return null;
		}
		BlockPos pos = new BlockPos(x, y.getAsInt(), z);
		if (!level.setBlock(pos, ModBlocks.GAS_GEYSER.defaultBlockState(), Block.UPDATE_ALL)) {
			return null;
		}
		return pos;
	}

	// ------------------------------------------------------------------
	//  Golpear el cristal
	// ------------------------------------------------------------------

	/** Suelta gas donde estaba el cristal roto y recarga el ODM de los
	 * jugadores cercanos a los que les falta.
	 * @return cuántos jugadores se recargaron. */
	public static int releaseCrystalGas(ServerLevel level, Vec3 center) {
		level.sendParticles(ParticleTypes.WHITE_SMOKE, center.x, center.y, center.z,
				60, 1.2, 1.2, 1.2, 0.08);
		level.playSound(null, center.x, center.y, center.z, SoundEvents.FIRE_EXTINGUISH,
				SoundSource.BLOCKS, 1.2f, 0.7f);
		double radius = EndBattleRules.CRYSTAL_GAS_RADIUS;
		int refilled = 0;
		// The box is a cube, and the distance filter cuts it down to a sphere.
		for (ServerPlayer player : level.getEntitiesOfClass(ServerPlayer.class,
				new AABB(center, center).inflate(radius),
				p -> p.isAlive() && !p.isSpectator()
						&& p.position().distanceTo(center) <= radius)) {
			// Players whose tank is already full are not refilled and not counted.
			if (HarnessAccess.hasOdm(player) && OdmGas.get(player) < OdmGas.MAX) {
				// For example, 800 + 300 is capped at 1000.
				OdmGas.set(player, Math.min(OdmGas.MAX,
						OdmGas.get(player) + EndBattleRules.CRYSTAL_GAS));
				level.sendParticles(ParticleTypes.WHITE_SMOKE, player.getX(), player.getY() + 1.0,
						player.getZ(), 16, 0.3, 0.4, 0.3, 0.02);
				level.playSound(null, player.getX(), player.getY(), player.getZ(),
						SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.5f, 1.6f);
				refilled++;
			}
		}
		return refilled;
	}

	// ------------------------------------------------------------------
	//  Salvamento por el aire
	// ------------------------------------------------------------------

	private static void tickPlayers(MinecraftServer server) {
		ServerLevel end = server.getLevel(Level.END);
		if (end != null) {
			tickWorld(end);
		}
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player.level().dimension().equals(Level.END)) {
				tickPlayer(player);
			}
		}
	}

	static void tickPlayer(ServerPlayer player) {
		// Players who are grounded, flying or already hooked leave early, and no state is created
		// for them.
		if (!player.isAlive() || player.isSpectator() || player.isPassenger()
				|| player.onGround() || player.getAbilities().flying
				|| !HarnessAccess.hasOdm(player) || OdmServer.hasHooks(player)) {
			return;
		}
		ServerLevel level = player.level();
		long now = level.getGameTime();
		SafetyState state = STATES.computeIfAbsent(player.getUUID(), id -> new SafetyState());

		// onGround is passed as false because a grounded player has already returned above.
		boolean falling = EndBattleRules.falling(false, player.getKnownMovement().y,
				player.getY());
		boolean rescueReady = falling && now >= state.rescueReadyAt;
		boolean overVoid = overVoid(player);
		if (!rescueReady && !overVoid) {
			return;
		}
		// When a rescue is ready, the scan runs every 2 ticks. Over the void with no rescue ready,
		// it runs every 4.
		int interval = rescueReady
				? EndBattleRules.RESCUE_SCAN_INTERVAL : EndBattleRules.SCAN_INTERVAL;
		// The modulo uses shared game time, so all players scan on the same ticks.
		if (now % interval != 0L) {
			return;
		}
		double range = OdmLink.hookRange(player);
		List<Vec3> anchors = scan(player, range);
		if (anchors.isEmpty()) {
			// El aviso del vacío tiene su propio reloj, aparte del salvamento.
			if (overVoid && now >= state.warningReadyAt) {
				state.warningReadyAt = now + EndBattleRules.WARNING_INTERVAL;
				player.sendOverlayMessage(Component.translatable("kiwy_aot.end.no_anchors"));
			}
			return;
		}
		if (rescueReady && rescue(player, anchors, range)) {
			// The cooldown starts only after a successful rescue. A failed attempt tries again on
			// the next scan.
			state.rescueReadyAt = now + EndBattleRules.SAFETY_COOLDOWN;
		}
	}

	/** Cierto si la columna del jugador no tiene ningún bloque. */
	static boolean overVoid(ServerPlayer player) {
		ServerLevel level = player.level();
		// The heightmap reads minY only when the column has no motion-blocking block at all.
		return level.getHeight(Heightmap.Types.MOTION_BLOCKING,
				player.getBlockX(), player.getBlockZ()) <= level.getMinY();
	}

	static List<Vec3> scan(ServerPlayer player, double range) {
		List<Vec3> anchors = new ArrayList<>();
		for (Vec3 direction : EndBattleRules.DIRECTIONS) {
			HookTargeting.Target target = HookTargeting.find(player, direction, range);
			// Only block hits become anchors. A hook target on an entity is ignored.
			if (target != null && target.entity() == null) {
				anchors.add(target.position());
			}
		}
		return anchors;
	}

	/** Elige el mejor ancla, gasta el gas del salvamento y manda al cliente
	 * el gancho. */
	static boolean rescue(ServerPlayer player, List<Vec3> anchors, double range) {
		Vec3 anchor = EndBattleRules.chooseAnchor(player.getEyePosition(), anchors,
				range - EndBattleRules.RESCUE_RANGE_MARGIN);
		// Gas is checked before switching the ODM on, so a player without 39 gas is left in their
		// current mode.
		if (anchor == null || !OdmLink.hasGas(player, EndBattleRules.SAFETY_GAS)) {
			return false;
		}
		if (!OdmServer.isActive(player)) {
			OdmServer.setMode(player, true);
		}
		// Active is checked again because setMode may not turn the ODM on.
		if (!OdmServer.isActive(player) || !OdmLink.hooksAllowed(player)
				|| !OdmLink.consume(player, EndBattleRules.SAFETY_GAS)) {
			return false;
		}
		// The gas has already been spent even if the client cannot receive the hook.
		if (ServerPlayNetworking.canSend(player, SafetyHookPayload.TYPE)) {
			ServerPlayNetworking.send(player, new SafetyHookPayload(anchor.x, anchor.y, anchor.z));
		}
		player.level().sendParticles(ParticleTypes.WHITE_SMOKE, player.getX(),
				player.getY() + 0.9, player.getZ(), 20, 0.3, 0.3, 0.3, 0.05);
		return true;
	}

}
