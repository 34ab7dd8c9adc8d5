package dev.zallavik.aot.client.odm.feel;

import dev.zallavik.aot.client.odm.OdmClient;
import dev.zallavik.aot.odm.OdmLink;

import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Feeds the local player's ODM state into {@link CameraFeel} every tick and
 * exposes its rotation sample and camera offset. Bound to one world and
 * player; any change resets it.
 */
public final class OdmCameraFeel {
	/**
	 * Replaced rather than cleared on reset, so no state carries over.
	 */
	private static CameraFeel feel = new CameraFeel();
	// source of the two signed samples in [-1, 1] passed with each tick.
	private static final Random NOISE = new Random();

	/**
	 * Held as Object and only ever compared by identity with the current level and player.
	 */
	private static Object world;
	private static Object player;
	private static Vec3 previousPosition;
	private static boolean equipment;
	private static boolean piercing;
	/**
	 * Returned as is from frame(), so every caller shares this one array until the next unpaused
	 * frame.
	 */
	private static double[] frameOffset = new double[3];

	private OdmCameraFeel() {
	}

	public static void register() {
		ClientTickEvents.END_CLIENT_TICK.register(OdmCameraFeel::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
	}

	public static void reset() {
		feel = new CameraFeel();
		previousPosition = null;
		world = null;
		player = null;
		equipment = false;
		piercing = false;
		frameOffset = new double[3];
	}

	/** Sets the piercing flag passed into the next ticks. */
	public static void setPiercingActive(boolean active) {
		piercing = active;
	}

	public static void cut() {
		feel.cut();
	}

	/** Impact pulse of the given strength from the given side. */
	public static void impact(double strength, int side) {
		feel.impact(strength, side);
	}

	/** Hooks released from outside the manoeuvre. */
	public static void forcedInterruption() {
		feel.forcedRelease();
	}

	private static void tick(Minecraft client) {
		if (client.player == null || client.level == null) {
			reset();
			return;
		}
		// The identity check runs before the pause check, so a new level or player resets the feel
		// even while paused.
		if (world != client.level || player != client.player) {
			reset();
			world = client.level;
			player = client.player;
		}
		// paused ticks leave the feel and the last position untouched.
		if (client.isPaused()) {
			return;
		}

		LocalPlayer local = client.player;
		Vec3 position = local.position();
		// The first tick after a reset reads 0, which keeps a spawn or teleport from registering
		// as motion.
		double velocity = previousPosition == null ? 0.0D : position.distanceTo(previousPosition);
		previousPosition = position;
		equipment = OdmLink.hasEquipment(local);
		// Number of latched hooks, 0 to 2.
		int hooked = (OdmClient.hookLatched(0) ? 1 : 0) + (OdmClient.hookLatched(1) ? 1 : 0);
		boolean allowed = !local.isSpectator() && !local.isPassenger();
		// While flying or gliding the velocity is passed as 0, and piercing counts only when
		// airborne with equipment.
		boolean flightAllowed = allowed && !local.getAbilities().flying && !local.isFallFlying();

		feel.tick(new CameraFeel.Input(
				equipment,
				hooked,
				OdmClient.anyHook(),
				local.onGround(),
				client.options.keyLeft.isDown(), client.options.keyRight.isDown(),
				client.options.keyJump.isDown(), true,
				allowed,
				piercing && equipment && flightAllowed && !local.onGround(),
				local.getDeltaMovement().horizontalDistance(),
				flightAllowed ? velocity : 0.0D),
				NOISE.nextDouble() * 2.0D - 1.0D,
				NOISE.nextDouble() * 2.0D - 1.0D);
	}

	/**
	 * Whether the feel applies: the tracked player in the tracked world is
	 * the current camera entity.
	 */
	public static boolean applies() {
		Minecraft client = Minecraft.getInstance();
		// Also false after a reset, because world is then null while client.level is not.
		return client.player != null && client.level == world
				&& client.player == player
				&& client.getCameraEntity() == client.player;
	}

	/** Rotation sample, scaled by the FOV effect setting. */
	public static CameraFeel.Sample sample(float partialTick) {
		return feel.sample(partialTick,
				Minecraft.getInstance().options.fovEffectScale().get());
	}

	/**
	 * Camera offset for this frame. The velocity is passed in the camera's
	 * frame: lateral = -cos·vx - sin·vz, forward = -sin·vx + cos·vz.
	 * While paused the last offset is returned unchanged.
	 */
	public static double[] frame(float partialTick, float yaw) {
		Minecraft client = Minecraft.getInstance();
		// client.player is dereferenced without a check, so this must only run with a player
		// present.
		Vec3 v = client.player.getDeltaMovement();
		double radians = Math.toRadians(yaw);
		// Example: at yaw 0, lateral = −vx and forward = vz. At yaw 90, lateral = −vz and forward
		// = −vx.
		double lateral = -Math.cos(radians) * v.x - Math.sin(radians) * v.z;
		double forward = -Math.sin(radians) * v.x + Math.cos(radians) * v.z;
		// While paused the feel is not advanced and the camera keeps the last offset.
		if (!client.isPaused()) {
			frameOffset = feel.frame(equipment, lateral, v.y, forward, partialTick);
		}
		return frameOffset;
	}
}
