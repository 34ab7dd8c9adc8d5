package dev.zallavik.aot.client.odm.feel;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.client.odm.OdmClient;
import dev.zallavik.aot.client.odm.feel.mixin.GuiStateAccess;
import dev.zallavik.aot.odm.OdmLink;

import java.util.Random;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3x2f;

/**
 * Client-only presentation of ODM flight: speed lines drawn in a HUD layer
 * and a gas trail of client particles.
 *
 * <p>{@link MovementFeelState} decides the line intensity and when gas is
 * emitted. Each ray takes its angle, start radius, thickness and brightness
 * from {@link #RAYS}, which is rerolled every tick.</p>
 */
public final class MovementEffects {
	/** Per-ray random values in [0, 1): angle, start radius, thickness, brightness. */
	private static final double[][] RAYS = new double[FeelTuning.PIERCING_RAYS][4];
	/**
	 * Separate from the player's random, which is used only for particle noise; this one only
	 * rerolls the ray table.
	 */
	private static final Random RANDOM = new Random();

	private static final MovementFeelState STATE = new MovementFeelState();
	/** The player the state belongs to; another player resets it. */
	private static LocalPlayer owner;
	private static Vec3 position;
	/**
	 * Counts only particles from emitGas; puff does not add to it.
	 */
	private static long emitted;

	private MovementEffects() {
	}

	/** Registers the tick update, the disconnect reset and the HUD layer. */
	public static void register() {
		ClientTickEvents.END_CLIENT_TICK.register(MovementEffects::tick);
		// clear state on disconnect.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
		// addFirst puts the layer ahead of the other HUD elements, so they draw over the speed
		// lines.
		HudElementRegistry.addFirst(KiwyAot.id("movement_lines"),
				(graphics, ticks) -> render(graphics, ticks.getGameTimeDeltaPartialTick(false)));
	}

	private static void reset() {
		STATE.reset();
		owner = null;
		position = null;
		emitted = 0L;
	}

	private static void tick(Minecraft client) {
		if (client.player == null || client.level == null) {
			reset();
			return;
		}
		// paused ticks leave the state and the last position untouched.
		if (client.isPaused()) {
			return;
		}
		LocalPlayer player = client.player;
		// A new LocalPlayer instance, such as after a respawn or a world change, starts from a
		// clean state. This stops its first speed being measured from the old player's position.
		if (owner != player) {
			reset();
			owner = player;
		}

		Vec3 now = player.position();
		// Blocks moved since the last unpaused tick. The first tick after a reset reads 0, so a
		// spawn or teleport gives no speed spike.
		double speed = position == null ? 0.0D : now.distanceTo(position);
		position = now;

		// gas only needs working, equipped gear on a living, free player.
		boolean gasEligible = OdmClient.isActive() && OdmLink.hasEquipment(player)
				&& player.isAlive() && !player.isSpectator() && !player.isPassenger();
		// the lines additionally need the player airborne and not flying or gliding.
		boolean eligible = gasEligible && !player.onGround()
				&& !player.getAbilities().flying && !player.isFallFlying();
		boolean latched = OdmClient.hookLatched(0) || OdmClient.hookLatched(1);
		STATE.tick(eligible, OdmClient.anyHook(), speed, false, latched,
				OdmClient.isBoosting(), gasEligible);
		// reroll every ray's random values each tick.
		for (double[] ray : RAYS) {
			for (int i = 0; i < ray.length; i++) {
				ray[i] = RANDOM.nextDouble();
			}
		}
		if (gasEligible && STATE.emitsGas(latched, OdmClient.isBoosting())) {
			emitGas(player);
		}
	}

	/** Signed noise in [-span, span] off the player's own random. */
	private static double noise(LocalPlayer player, double span) {
		return (player.getRandom().nextDouble() * 2.0D - 1.0D) * span;
	}

	/**
	 * White trail half a block behind the player's movement: smoke, cloud
	 * and end-rod motes, as client particles.
	 */
	private static void emitGas(LocalPlayer player) {
		// Half a block against the direction of motion and 0.5 above the feet.
		Vec3 gas = player.position().add(0.0D, FeelTuning.GAS_HEIGHT, 0.0D)
				.subtract(player.getDeltaMovement().normalize().scale(FeelTuning.GAS_BACK));
		particles(player, gas, ParticleTypes.WHITE_SMOKE, FeelTuning.SMOKE_COUNT, FeelTuning.SMOKE_SPREAD, FeelTuning.SMOKE_NOISE, false);
		particles(player, gas, ParticleTypes.CLOUD, FeelTuning.CLOUD_COUNT, FeelTuning.CLOUD_SPREAD, FeelTuning.CLOUD_NOISE, false);
		// motes sink slowly instead of drifting randomly on the vertical axis.
		particles(player, gas, ParticleTypes.END_ROD, FeelTuning.MOTE_COUNT, FeelTuning.MOTE_SPREAD, FeelTuning.MOTE_NOISE, true);
	}

	private static void particles(LocalPlayer player, Vec3 at, SimpleParticleType type,
			int count, double spread, double drift, boolean mote) {
		for (int i = 0; i < count; i++) {
			player.level().addParticle(type,
					at.x + noise(player, spread), at.y + noise(player, spread),
					at.z + noise(player, spread),
					noise(player, drift),
					mote ? FeelTuning.MOTE_VERTICAL : noise(player, drift), noise(player, drift));
			emitted++;
		}
	}

	/** Small burst of downward-drifting clouds at the player's centre. */
	public static void puff(LocalPlayer player, int count) {
		for (int i = 0; i < count; i++) {
			player.level().addParticle(ParticleTypes.CLOUD,
					player.getX(), player.getY() + FeelTuning.PUFF_HEIGHT, player.getZ(),
					noise(player, FeelTuning.PUFF_NOISE), FeelTuning.PUFF_VERTICAL, noise(player, FeelTuning.PUFF_NOISE));
		}
	}

	private static void render(GuiGraphicsExtractor graphics, float partialTick) {
		Minecraft client = Minecraft.getInstance();
		// only for the tracked player, with no screen open and the HUD visible.
		if (client.player != owner || client.player == null
				|| client.gui.screen() != null || client.gui.hud.isHidden()) {
			return;
		}
		// Accessibility setting used as a factor; at 0 the lines never draw.
		double pct = client.options.screenEffectScale().get();
		double intensity = STATE.intensity(partialTick);
		double piercing = STATE.piercing();
		double layer = Math.max(intensity, piercing) * pct;
		// Below 1% the rays would be all but invisible.
		if (layer < 0.01D) {
			return;
		}

		// ray count, start-radius range and alpha move linearly with piercing;
		// count and alpha also scale with the layer weight.
		int rayCount = (int) Math.round((FeelTuning.NORMAL_RAYS + 40.0D * piercing) * layer);
		// The start radius spans 0.45–0.85 of the radius at piercing 0 and 0.30–0.70 at piercing
		// 1.
		double innerMin = FeelTuning.INNER_MIN + -0.15000000000000002D * piercing;
		double innerMax = FeelTuning.INNER_MAX + -0.15000000000000002D * piercing;
		double alpha = (FeelTuning.NORMAL_ALPHA + 0.28D * piercing) * layer;

		// rays reach slightly past the screen corners.
		double radius = Math.hypot(graphics.guiWidth(), graphics.guiHeight()) * 0.5D * FeelTuning.RADIAL_REACH;
		for (int r = 0; r < rayCount; r++) {
			double[] ray = RAYS[r];
			double angle = ray[0] * Math.PI * 2.0D;
			double inner = radius * (innerMin + (innerMax - innerMin) * ray[1]);
			// Half-thickness lies between 0.004 and 0.014.
			double half = FeelTuning.HALF_ANGLE_MIN + 0.01D * ray[2];
			// At layer 1 and piercing 0 the alpha is 0.35, so each ray gets 36 to 89 out of 255.
			int rayAlpha = (int) Math.round(255.0D * alpha * (FeelTuning.RAY_ALPHA_MIN + 0.6D * ray[3]));
			((GuiStateAccess) graphics).kiwy$state()
					.addGuiElement(new SpeedRayRenderState(graphics.guiWidth(), graphics.guiHeight(),
							angle, inner, radius, half, rayAlpha, new Matrix3x2f(graphics.pose())));
		}
		graphics.nextStratum();
	}

	/** Current line intensity, without interpolation. */
	public static double lineIntensity() {
		// A partial tick of 1 returns the latest tick value rather than a blend with the previous
		// one.
		return STATE.intensity(1.0F);
	}

	/** Running total of gas particles emitted since the last reset. */
	public static long emittedParticles() {
		return emitted;
	}
}
