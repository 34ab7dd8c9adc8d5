package dev.zallavik.aot.end;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.world.phys.Vec3;

/** Reglas del combate del End, sin acceso al mundo, para poder probarlas
 * aparte. */
public final class EndBattleRules {

	/** Distancia de cada estación al origen, al este y al oeste. */
	public static final int STATION_DISTANCE = 25;
	/** Por debajo de esta Y una caída activa el salvamento. */
	public static final double SAFETY_Y = 30;
	/** Gas que cuesta un salvamento. */
	public static final int SAFETY_GAS = 39;
	/**
	 * Ticks after a rescue before the next one can fire (100 ticks is 5 seconds).
	 */
	public static final int SAFETY_COOLDOWN = 100;
	/** Entre un aviso de "no hay anclas" y el siguiente. */
	public static final int WARNING_INTERVAL = 40;
	/** Cada cuántos ticks se buscan anclas sobre el vacío. */
	public static final int SCAN_INTERVAL = 4;
	/** Cada cuántos ticks se buscan anclas cuando el salvamento está listo. */
	public static final int RESCUE_SCAN_INTERVAL = 2;
	/** Margen que se resta al alcance del gancho al elegir el ancla de
	 * salvamento. */
	public static final double RESCUE_RANGE_MARGIN = 6.0;
	/** Radio de recarga al romperse un cristal. */
	public static final double CRYSTAL_GAS_RADIUS = 6.0;
	/** Gas que recarga un cristal roto. */
	public static final int CRYSTAL_GAS = 300;
	/** Velocidad vertical más allá de la cual "se deja caer". */
	public static final double FALL_SPEED = -0.05;

	/** Direcciones de búsqueda: ocho rumbos por cada inclinación, más la
	 * vertical hacia arriba. */
	public static final List<Vec3> DIRECTIONS = directions();

	private EndBattleRules() {
	}

	/** Columnas de las dos estaciones, una a cada lado del origen. */
	public static int[][] stationColumns(int originX, int originZ) {
		return new int[][] {
				{ originX + STATION_DISTANCE, originZ },
				{ originX - STATION_DISTANCE, originZ } };
	}

	/** La estación va en el bloque superior de la columna; vacío si la
	 * columna no tiene suelo. */
	public static OptionalInt stationY(int surfaceY, int minY) {
		// The heightmap gives the first free Y above the top block, so a top block at 60 gives
		// surfaceY 61 and the station goes at 60.
		return surfaceY <= minY ? OptionalInt.empty() : OptionalInt.of(surfaceY - 1);
	}

	/** Cae si no está en el suelo, baja más rápido que FALL_SPEED y está por
	 * debajo de SAFETY_Y. */
	public static boolean falling(boolean onGround, double velocityY, double y) {
		// FALL_SPEED is negative: a vertical speed of -0.1 counts as falling, -0.03 does not.
		return !onGround && velocityY < FALL_SPEED && y < SAFETY_Y;
	}

	/** El ancla con mejor puntuación dentro del alcance; null si no hay
	 * ninguna. */
	public static Vec3 chooseAnchor(Vec3 eye, List<Vec3> candidates, double range) {
		Vec3 best = null;
		// Starting at negative infinity lets the first anchor in range always win. On a tie, the
		// earlier anchor is kept.
		double bestScore = Double.NEGATIVE_INFINITY;
		for (Vec3 candidate : candidates) {
			double distance = eye.distanceTo(candidate);
			if (distance > range) {
				continue;
			}
			double score = anchorScore(eye, candidate, distance);
			if (score > bestScore) {
				bestScore = score;
				best = candidate;
			}
		}
		return best;
	}

	/** Cada bloque de subida suma dos, cada bloque de bajada resta cuatro y
	 * la distancia resta. */
	static double anchorScore(Vec3 eye, Vec3 anchor, double distance) {
		double rise = anchor.y - eye.y;
		// Eye at Y 20: an anchor at Y 25 and 10 blocks away scores 0, and one at Y 15 and 10
		// blocks away scores -30.
		return (rise < 0 ? rise * 4.0 : rise * 2.0) - distance;
	}

	private static List<Vec3> directions() {
		List<Vec3> result = new ArrayList<>();
		for (int pitch : new int[] { -30, -10, 10, 30, 55, 80 }) {
			for (int yaw = 0; yaw < 360; yaw += 45) {
				// Pitch is negated because a positive Minecraft pitch looks down. Every pitch
				// except 80 is shifted by 22.5° of yaw, for 49 directions in total.
				result.add(Vec3.directionFromRotation(-pitch, yaw + (pitch % 20 == 0 ? 0f : 22.5f)));
			}
		}
		result.add(new Vec3(0, 1, 0));
		// The list cannot be modified, since it is a shared constant.
		return List.copyOf(result);
	}
}
