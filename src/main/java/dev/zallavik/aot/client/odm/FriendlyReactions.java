/*
 * Tracks the local player's movement each client tick and starts flinch reactions on nearby mobs
 * of the listed types when the player rushes past them, lands hard near them, or strikes. Per-mob
 * state lives in a weak map keyed by entity. During render-state extraction, extract turns the
 * stored reaction tick, the hurt timer and measured speed into flinch progress, threat yaw and a
 * smoothed flee factor, and writes them through FriendlyState. apply reads those values back into
 * pose transforms, so it depends on extract having run for the same state. Player history is
 * cleared on disconnect and whenever ODM is inactive or the player is dead, spectating or riding.
 */
package dev.zallavik.aot.client.odm;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Makes passive mobs react to the ODM player: they flinch when the player rushes
 * past or lands near them, after a local strike, and when hurt, and lean forward
 * while fleeing. Wiring:
 * <ul>
 *   <li><b>Player history</b> — each client tick records the player's position,
 *       so mobs near the path travelled react;</li>
 *   <li><b>Extraction</b> — per-frame flinch and flee values written into
 *       {@link FriendlyState};</li>
 *   <li><b>Application</b> — a PoseStack transform built from those values.</li>
 * </ul>
 */
public final class FriendlyReactions {

	/** Mob types that react. */
	public static final Set<EntityType<?>> TYPES = Set.of(EntityTypes.COW, EntityTypes.MOOSHROOM,
			EntityTypes.SHEEP, EntityTypes.PIG, EntityTypes.CHICKEN, EntityTypes.RABBIT,
			EntityTypes.HORSE, EntityTypes.DONKEY, EntityTypes.MULE, EntityTypes.VILLAGER,
			EntityTypes.WANDERING_TRADER, EntityTypes.CAT, EntityTypes.FOX, EntityTypes.PARROT,
			EntityTypes.TURTLE, EntityTypes.SQUID, EntityTypes.GLOW_SQUID, EntityTypes.BAT,
			EntityTypes.ARMADILLO, EntityTypes.CAMEL, EntityTypes.SNIFFER, EntityTypes.FROG);

	/** Types that flinch but never lean into a flee. */
	private static final Set<EntityType<?>> NO_FLEE = Set.of(EntityTypes.BAT,
			EntityTypes.SQUID, EntityTypes.GLOW_SQUID);

	/** Types that flee only after a recent hit, never from speed alone. */
	private static final Set<EntityType<?>> GATED_ONLY = Set.of(EntityTypes.PARROT, EntityTypes.TURTLE);

	/** Per-entity reaction tracking. */
	private static final class Track {
		/**
		 * Half of Integer.MIN_VALUE keeps tickCount minus this value from overflowing while still
		 * giving a huge elapsed count. A fresh track is therefore neither flinching nor recently
		 * hurt.
		 */
		int lastHurtTick = Integer.MIN_VALUE / 2;
		int reactionTick = Integer.MIN_VALUE / 2;
		/**
		 * NaN means no threat direction; apply then skips the twist and leans only about X.
		 */
		float reactionYaw = Float.NaN;
		/**
		 * No tick count equals MIN_VALUE, so the first extract always runs the flee update.
		 */
		int updatedTick = Integer.MIN_VALUE;
		/**
		 * Flee factor after this tick and after the previous one; extract interpolates between
		 * them by the partial tick.
		 */
		float flee, fleePrev;
	}

	/**
	 * Weak keys let an entry go once its entity is no longer referenced elsewhere, so removed mobs
	 * need no cleanup here.
	 */
	private static final Map<Entity, Track> TRACKS = new WeakHashMap<>();

	/** Last player position per tick, for the wake scan and the landing scan. */
	private static LocalPlayer watchedPlayer;
	private static Vec3 previousPlayerPos;
	private static boolean wasOnGround;
	private static double previousVerticalSpeed;

	private FriendlyReactions() {}

	public static void register() {
		ClientTickEvents.END_CLIENT_TICK.register(FriendlyReactions::tickPlayer);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> resetPlayer());
	}

	private static void tickPlayer(Minecraft mc) {
		LocalPlayer player = mc.player;
		if (player == null || mc.level == null || !OdmClient.isActive() || !player.isAlive()
				|| player.isSpectator() || player.isPassenger()) {
			resetPlayer();
			return;
		}
		Vec3 pos = player.position();
		// A new player object, or the first tick after a reset, only seeds the history; with no
		// earlier position there is nothing to compare.
		if (watchedPlayer != player || previousPlayerPos == null) {
			watchedPlayer = player;
			previousPlayerPos = pos;
			wasOnGround = player.onGround();
			previousVerticalSpeed = player.getDeltaMovement().y;
			return;
		}

		Vec3 delta = pos.subtract(previousPlayerPos);
		double speed = delta.length();
		// The player must cover at least 0.55 blocks since the last tick, e.g. a 0.6-block move
		// scans the path just travelled.
		if (speed >= 0.55) reactAlongPath(player, previousPlayerPos, pos);
		// Counts as a hard landing only if the player was airborne last tick, is grounded now, and
		// was falling faster than 0.2 blocks per tick on that last tick.
		if (!wasOnGround && player.onGround() && previousVerticalSpeed < -0.2) reactToLanding(player);
		previousPlayerPos = pos;
		wasOnGround = player.onGround();
		previousVerticalSpeed = player.getDeltaMovement().y;
	}

	private static void resetPlayer() {
		watchedPlayer = null;
		previousPlayerPos = null;
		wasOnGround = false;
		previousVerticalSpeed = 0;
	}

	private static void reactAlongPath(LocalPlayer player, Vec3 from, Vec3 to) {
		// The box is a coarse prefilter around the segment; the 2.4-block distance check below
		// trims it to a capsule.
		AABB box = new AABB(from, to).inflate(3.0, 2.5, 3.0);
		for (Entity candidate : player.level().getEntities(player, box,
				entity -> entity instanceof LivingEntity living && TYPES.contains(living.getType()) && !living.isDeadOrDying())) {
			LivingEntity mob = (LivingEntity) candidate;
			Vec3 center = mob.getBoundingBox().getCenter();
			Vec3 segment = to.subtract(from);
			double lengthSqr = segment.lengthSqr();
			// Projects the mob's center onto the segment and clamps to its ends. From (0,0,0) to
			// (2,0,0) with center (1,0,2): t = 0.5, nearest = (1,0,0), distance² = 4 ≤ 5.76, so
			// the mob reacts. A zero-length segment uses the start point.
			double t = lengthSqr < 1.0e-6 ? 0 : Mth.clamp(center.subtract(from).dot(segment) / lengthSqr, 0, 1);
			Vec3 nearest = from.add(segment.scale(t));
			if (center.distanceToSqr(nearest) <= 2.4 * 2.4) startReaction(mob, nearest);
		}
	}

	private static void reactToLanding(LocalPlayer player) {
		AABB box = player.getBoundingBox().inflate(4.0, 2.5, 4.0);
		for (Entity candidate : player.level().getEntities(player, box,
				entity -> entity instanceof LivingEntity living && TYPES.contains(living.getType()) && !living.isDeadOrDying())) {
			LivingEntity mob = (LivingEntity) candidate;
			// Box corners reach beyond 4 blocks, so this squared-distance check trims the scan to
			// a sphere.
			if (mob.distanceToSqr(player) <= 4.0 * 4.0) startReaction(mob, player.position());
		}
	}

	/** Makes the mobs around the player flinch after a strike, without waiting
	 *  for a hurt update from the server. */
	public static void reactToStrike(LocalPlayer player) {
		AABB box = player.getBoundingBox().inflate(4.5, 3.0, 4.5);
		for (Entity candidate : player.level().getEntities(player, box,
				entity -> entity instanceof LivingEntity living && TYPES.contains(living.getType()) && !living.isDeadOrDying())) {
			LivingEntity mob = (LivingEntity) candidate;
			if (mob.distanceToSqr(player) <= 4.5 * 4.5) startReaction(mob, player.position());
		}
	}

	private static void startReaction(LivingEntity mob, Vec3 threat) {
		Track track = TRACKS.computeIfAbsent(mob, entity -> new Track());
		// Overwriting the tick restarts a running flinch from zero.
		track.reactionTick = mob.tickCount;
		double dx = threat.x - mob.getX();
		double dz = threat.z - mob.getZ();
		// A threat almost on top of the mob gives no usable direction.
		if (dx * dx + dz * dz < 0.0001) {
			track.reactionYaw = Float.NaN;
			return;
		}
		// 57.2957763671875 converts radians to degrees; atan2(-dx, dz) gives yaw 0 for a threat
		// toward +Z. The result is wrapped relative to the mob's own yaw.
		float yaw = (float) (Mth.atan2(-dx, dz) * 57.2957763671875);
		track.reactionYaw = Mth.wrapDegrees(yaw - mob.getYRot());
	}

	/** Writes this frame's flinch and flee values into the render state. */
	public static void extract(LivingEntity entity, LivingEntityRenderState state, float partial) {
		FriendlyState out = (FriendlyState) state;
		EntityType<?> type = entity.getType();
		if (!TYPES.contains(type) || entity.isDeadOrDying()) {
			// Flinch -1 and flee 0 make apply do nothing.
			out.kiwy$setFriendly(-1, Float.NaN, 0);
			return;
		}
		Track track = TRACKS.computeIfAbsent(entity, tracker -> new Track());
		float flinch = -1;
		float flinchYaw = Float.NaN;

		int eventElapsed = entity.tickCount - track.reactionTick;
		float eventTick = eventElapsed + partial;
		if (FriendlyMotion.flinching(eventTick)) {
			flinch = eventTick;
			flinchYaw = track.reactionYaw;
		}

		if (entity.hurtTime > 0) {
			// hurtTime counts down from hurtDuration, so their difference is ticks since the hit:
			// duration 10 and hurtTime 7 give 3, and lastHurtTick becomes tickCount - 3. A hurt
			// flinch overrides an event flinch running at the same time.
			track.lastHurtTick = entity.tickCount - Math.max(0, entity.hurtDuration - entity.hurtTime);
			float tick = Math.max(0, entity.hurtDuration - entity.hurtTime) + partial;
			if (FriendlyMotion.flinching(tick)) {
				flinch = tick;
				flinchYaw = attackerYaw(entity, state.bodyRot);
			}
		}

		// extract runs every frame but flee advances once per entity tick; fleePrev keeps the
		// prior value for interpolation.
		if (track.updatedTick != entity.tickCount) {
			track.updatedTick = entity.tickCount;
			track.fleePrev = track.flee;
			float target = 0;
			if (!NO_FLEE.contains(type) && !entity.isVehicle() && !entity.isPassenger()) {
				double speed = Math.hypot(entity.getX() - entity.xo, entity.getZ() - entity.zo);
				double movement = entity.getAttributeValue(Attributes.MOVEMENT_SPEED);
				boolean recentlyHurt = entity.tickCount - track.lastHurtTick < FriendlyMotion.PANIC_MEMORY;
				// Example: 0.29 blocks per tick at movement 0.25 gives sqrt(0.1)/0.25 ≈ 1.26. That
				// is below the 1.3 ungated edge, so it yields 0 unless recently hurt, when
				// smoothstep(0.35, 1.0) gives 1.
				target = FriendlyMotion.flee(FriendlyMotion.speedModifier(speed, movement), recentlyHurt,
						!GATED_ONLY.contains(type));
			}
			// Eases 35 % toward the target each tick: from 0 toward 1 it reads 0.35, then 0.5775.
			track.flee = FriendlyMotion.approach(track.flee, target);
		}
		out.kiwy$setFriendly(flinch, flinchYaw, Mth.lerp(partial, track.fleePrev, track.flee));
	}

	private static float attackerYaw(LivingEntity entity, float bodyRot) {
		Entity attacker = entity.getLastHurtByMob();
		// Without a recorded attacker, the nearest player within 12 blocks stands in as the
		// threat.
		if (attacker == null) attacker = entity.level().getNearestPlayer(entity, 12);
		if (attacker == null) return Float.NaN;
		double dx = attacker.getX() - entity.getX();
		double dz = attacker.getZ() - entity.getZ();
		if (dx * dx + dz * dz < 0.0001) return Float.NaN;
		float attackerYaw = (float) (Mth.atan2(-dx, dz) * 57.2957763671875);
		// Taken relative to the render state's body rotation rather than the entity's head yaw.
		return Mth.wrapDegrees(attackerYaw - bodyRot);
	}

	/** Applies the flee pitch, then the flinch hop, twist, lean and squash to the pose stack. */
	public static void apply(LivingEntityRenderState state, PoseStack poseStack) {
		FriendlyState friendly = (FriendlyState) state;
		float flinch = friendly.kiwy$flinch();
		float flee = friendly.kiwy$flee();
		float half = state.boundingBoxWidth * 0.5F;
		if (flee > 0.001F) {
			// Pitch about a pivot half the body width away along Z.
			poseStack.translate(0, 0, -half);
			// Full flee tilts by 18 degrees about X; smaller flee factors scale it linearly.
			poseStack.rotate(Axis.XP.rotation(-FriendlyMotion.FLEE_PITCH * flee));
			poseStack.translate(0, 0, half);
		}
		if (flinch < 0) return;
		// With no direction, dirRad 0 puts the whole lean on the X axis.
		float dirRad = Float.isNaN(friendly.kiwy$flinchYaw()) ? 0 : (float) Math.toRadians(friendly.kiwy$flinchYaw());
		float envelope = FriendlyMotion.envelope(flinch);
		float lean = FriendlyMotion.FLINCH_LEAN * envelope;

		// Lift is the hop arc times a height-based peak, e.g. body height 1.4 gives 0.252 blocks,
		// plus the lean lift that keeps the tilted edge out of the floor.
		poseStack.translate(0, FriendlyMotion.hop(flinch) * FriendlyMotion.hopHeight(state.boundingBoxHeight)
				+ FriendlyMotion.leanLift(half, lean), 0);
		// Twist toward the threat before leaning.
		if (!Float.isNaN(friendly.kiwy$flinchYaw())) {
			poseStack.rotate(Axis.YP.rotation(-FriendlyMotion.twist(flinch, friendly.kiwy$flinchYaw())));
		}
		// cos and sin split the lean between X and Z by threat direction; a threat at 90 degrees
		// leans purely about Z.
		poseStack.rotate(Axis.XP.rotation(lean * (float) Math.cos(dirRad)));
		poseStack.rotate(Axis.ZP.rotation(lean * (float) Math.sin(dirRad)));
		float bulge = FriendlyMotion.squashXZ(flinch);
		// Scaling comes last, so the squash acts in the already lifted, twisted and leaned frame.
		poseStack.scale(bulge, FriendlyMotion.squashY(flinch), bulge);
	}
}
