/*
 * Drives the authored animation layer of every client-side player that has the ODM gear equipped.
 * When the animation library registers a player, a Rig is created for it, and the end-of-tick
 * handler advances all rigs. For the local player, PoseMachine picks a movement pose from input
 * and hook state, and the attack calls (cut, parry, assistedSpin, prepareCut) override that pose
 * for a countdown. The result is packed into an OdmVisualState and sent to the server when it
 * changes, or every 40 ticks. For other players, snapshots from the server are kept in REMOTES by
 * entity id and replayed onto their rigs.
 */
package dev.zallavik.aot.client.odm.feel;

import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranim.animation.PlayerAnimationController;
import com.zigythebird.playeranim.api.PlayerAnimationAccess;
import com.zigythebird.playeranimcore.animation.layered.ModifierLayer;
import com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode;
import com.zigythebird.playeranimcore.easing.EasingType;
import com.zigythebird.playeranimcore.enums.PlayState;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.client.odm.OdmClient;
import dev.zallavik.aot.client.odm.OdmStrikes;
import dev.zallavik.aot.odm.OdmLink;
import dev.zallavik.aot.odm.OdmVisualState;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public final class PlayerPoses {
	/**
	 * Keyed by object identity; tick drops a rig once its avatar leaves the current level or is
	 * removed.
	 */
	private static final Map<Avatar, Rig> RIGS = new IdentityHashMap<>();
	/**
	 * Each snapshot is stamped with the game time it arrived; tick discards any older than 100
	 * ticks, after which that player falls back to "vanilla".
	 */
	private static final Map<Integer, Remote> REMOTES = new HashMap<>();
	/**
	 * lastSent and refresh drive change detection: refresh counts the unchanged ticks since the
	 * last send.
	 */
	private static OdmVisualState lastSent;
	private static int refresh;
	private static ClientLevel remoteLevel;
	/**
	 * While positive, the local hands hold still; hitstop() only ever raises it, so overlapping
	 * hits keep the longest freeze.
	 */
	private static int hitstop;
	private record Remote(OdmVisualState state, long received) {}

	private PlayerPoses() {}

	/**
	 * A level change wipes the snapshots from the old world. Packets about the local player are
	 * ignored because its pose is computed locally each tick.
	 */
	public static void receive(OdmVisualState.Snapshot packet) {
		Minecraft mc = Minecraft.getInstance();
		if (remoteLevel != mc.level) {
			REMOTES.clear();
			remoteLevel = mc.level;
			lastSent = null;
		}
		if (mc.level != null && (mc.player == null || packet.entityId() != mc.player.getId()))
			REMOTES.put(packet.entityId(), new Remote(packet.state(), mc.level.getGameTime()));
	}

	/**
	 * Returns 0 when no snapshot is held for that entity.
	 */
	public static float remoteSlack(int entityId, int side, double distance) {
		Remote remote = REMOTES.get(entityId);
		return remote == null ? 0 : remote.state.slack(side, distance);
	}

	public static void init() {
		ClientPlayNetworking.registerGlobalReceiver(OdmVisualState.Snapshot.TYPE, (packet, context) -> receive(packet));
		PlayerAnimationAccess.REGISTER_ANIMATION_EVENT.register((player, manager) -> {
			Rig rig = new Rig(player);
			RIGS.put(player, rig);
			manager.addAnimLayer(1500, rig.layer);
			manager.addAnimLayer(1600, new ReloadArmLayer(player));
		});
		ClientTickEvents.END_CLIENT_TICK.register(PlayerPoses::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
			RIGS.clear();
			REMOTES.clear();
			remoteLevel = null;
			lastSent = null;
			refresh = 0;
		});
	}

	// The pose file's own length; 10 when the pose is missing or has no usable length.
	public static int duration(String pose) {
		var animation = PlayerAnimResources.getAnimation(KiwyAot.id(pose));
		// Rounds the length to whole ticks with a floor of 1: a length of 12.4 gives 12, and 0.3
		// gives 1 rather than 0.
		return animation == null || !Float.isFinite(animation.length()) || animation.length() <= 0
				? FeelTuning.INTRO_FALLBACK : Math.max(1, Math.round(animation.length()));
	}

	private static void tick(Minecraft mc) {
		LocalPlayer p = mc.player;
		if (p == null || mc.isPaused()) return;
		if (remoteLevel != mc.level) {
			REMOTES.clear();
			remoteLevel = mc.level;
			lastSent = null;
		}
		RIGS.keySet().removeIf(a -> a.level() != mc.level || a.isRemoved());
		// Game time is read from mc.level here without a null check, unlike in receive.
		REMOTES.entrySet().removeIf(e -> mc.level.getGameTime() - e.getValue().received > 100);

		for (var rig : RIGS.entrySet()) {
			if (rig.getKey() == p) continue;
			Remote remote = REMOTES.get(rig.getKey().getId());
			Rig r = rig.getValue();
			// A rig whose avatar has no ODM gear is reset to vanilla, and its snapshot is dropped.
			if (!(rig.getKey() instanceof Player remotePlayer) || !OdmLink.hasOdm(remotePlayer)) {
				REMOTES.remove(rig.getKey().getId());
				r.clear();
				continue;
			}
			// phase packs the attack sequence in its upper bits and the charge age in its low 3
			// bits. A changed sequence forces show() to restart even when the pose name repeats.
			if (remote != null && PoseMachine.isAttack(remote.state.animation()) && r.remoteSequence != remote.state.phase() >> 3) {
				r.shown = "vanilla";
				r.remoteSequence = remote.state.phase() >> 3;
			}
			// Flag 16 marks a charging attack; its animation then starts at the sent charge age,
			// so late joiners see the same frame.
			r.show(remote == null ? "vanilla" : remote.state.animation(),
					remote != null && (remote.state.flags() & 16) != 0 ? remote.state.phase() & 7 : 0);
			if (r.layer.getAnimation() != null) {
				// Mirrors the local freeze: the remote charge pose pauses once its age reaches
				// CHARGE_HOLD_TICKS.
				if (remote != null && (remote.state.flags() & 16) != 0 && (remote.state.phase() & 7) >= FeelTuning.CHARGE_HOLD_TICKS)
					r.layer.getAnimation().pause();
				else r.layer.getAnimation().unpause();
			}
		}

		Rig r = RIGS.get(p);
		if (r == null) return;
		boolean equipped = OdmLink.hasOdm(p);
		boolean leftHook = OdmClient.hookLatched(0), rightHook = OdmClient.hookLatched(1);
		if (!equipped) r.clear();
		int lateral = mc.options.keyLeft.isDown() ? -1 : mc.options.keyRight.isDown() ? 1 : 0;
		Vec3 v = p.getDeltaMovement();
		// realistic is always true here, so PoseMachine uses the lateral key only while boosting.
		String pose = r.machine.tick(new PoseMachine.Input(equipped, p.isPassenger(), p.onGround(), leftHook, rightHook,
				OdmClient.isBoosting(), lateral, true, OdmClient.isStuck(), v.length(), v.y), PlayerPoses::duration);
		// Unequipping or mounting cancels any attack in progress and resets the rope orientation.
		if (!equipped || p.isPassenger()) {
			r.attackTicks = 0;
			r.preparing = false;
			r.orientation.reset();
		}
		// Letting go of the charge without a cut abandons the prepared attack.
		if (r.preparing && !OdmStrikes.isCharging()) {
			r.preparing = false;
			r.attackTicks = 0;
		}
		if (r.attackTicks > 0) {
			pose = r.attack;
			// A new local attack sequence resets shown so that show() restarts the animation even
			// when two attacks in a row share a pose name.
			if (r.localSequence != r.sequence) {
				r.shown = "vanilla";
				r.localSequence = r.sequence;
			}
			// While charging, the countdown stops once attackAge reaches CHARGE_HOLD_TICKS, so the
			// pose holds until cut() or cancelCharge() is called.
			if (!r.preparing || r.attackAge < FeelTuning.CHARGE_HOLD_TICKS) {
				r.attackTicks--;
				r.attackAge++;
			}
		}
		r.show(pose);
		// Flag bits are 1 left hook, 2 right hook, 4 boost, 8 manual rope and 16 preparing. For
		// phase, sequence 37 with age 3 gives (37&31)<<3 | 3 = 43, which a receiver splits as
		// 43>>3 = 5 and 43&7 = 3.
		OdmVisualState visual = new OdmVisualState(OdmVisualState.POSES.indexOf(pose),
				(leftHook ? 1 : 0) | (rightHook ? 2 : 0) | (OdmClient.isBoosting() ? 4 : 0) | (OdmClient.manualRope() ? 8 : 0) | (r.preparing ? 16 : 0),
				PoseMachine.isAttack(pose) ? (r.sequence & 31) << 3 | (r.preparing ? Math.min(r.attackAge, FeelTuning.CHARGE_HOLD_TICKS) : 0) : 0,
				OdmClient.visualRopeLength(0), OdmClient.visualRopeLength(1));
		// Because of short-circuiting, refresh only advances on unchanged ticks, so an idle state
		// is resent every 40th tick.
		if (!visual.equals(lastSent) || ++refresh >= 40) {
			ClientPlayNetworking.send(new OdmVisualState.Update(visual));
			lastSent = visual;
			refresh = 0;
		}
		if (r.layer.getAnimation() != null) {
			if (r.preparing && r.attackAge >= FeelTuning.CHARGE_HOLD_TICKS) r.layer.getAnimation().pause();
			else r.layer.getAnimation().unpause();
		}
		r.orientation.tick(p, OdmClient.visualAnchor(), lateral != 0,
				OdmClient.isStuck(), equipped);
		// During hitstop the hand motion is held instead of advanced.
		if (hitstop > 0) {
			hitstop--;
			for (var hand : r.hands) hand.hold();
		} else for (int side = 0; side < 2; side++)
			r.hands[side].tick(equipped && OdmClient.hookFlying(side), equipped && OdmClient.hookLatched(side),
					equipped && OdmClient.isBoosting(), equipped && OdmStrikes.isCharging(), equipped && blocking(p, r));
	}

	private static boolean blocking(LocalPlayer p, Rig r) {
		// && binds tighter than ||, so this is true during a parry countdown or while the GRIP
		// item is in use.
		return r.attackTicks > 0 && "parry".equals(r.attack) || p.isUsingItem() && p.getUseItem().is(ModItems.GRIP);
	}

	public static void hitstop(int ticks) {
		hitstop = Math.max(hitstop, ticks);
	}

	/**
	 * Releasing a prepared attack only clears preparing: the countdown resumes on the attack
	 * chosen in prepareCut, and the hands' cut() is not called.
	 */
	public static void cut(LocalPlayer p) {
		Rig r = RIGS.get(p);
		if (r == null) return;
		if (r.preparing) {
			r.preparing = false;
			return; // animation was already chosen and running
		}
		selectCut(p, r);
		for (var hand : r.hands) hand.cut();
	}

	/**
	 * Spins and parries run a fixed 10-tick countdown. Incrementing sequence makes them restart
	 * even after an identical attack.
	 */
	public static void assistedSpin(LocalPlayer p, boolean left) {
		Rig r = RIGS.get(p);
		if (r == null) return;
		r.preparing = false;
		r.sequence++;
		r.attack = left ? "spin_left" : "spin_right";
		r.attackTicks = 10;
		r.attackAge = 0;
	}

	public static void parry(LocalPlayer p) {
		Rig r = RIGS.get(p);
		if (r == null) return;
		r.preparing = false;
		r.sequence++;
		r.attack = "parry";
		r.attackTicks = 10;
		r.attackAge = 0;
	}

	/**
	 * Picks the cut at the start of the charge; the preparing flag then freezes its countdown at
	 * the hold point.
	 */
	public static void prepareCut(LocalPlayer p) {
		Rig r = RIGS.get(p);
		if (r == null) return;
		selectCut(p, r);
		r.preparing = true;
	}

	public static void cancelCharge() {
		Rig r = RIGS.get(Minecraft.getInstance().player);
		if (r != null && r.preparing) {
			r.preparing = false;
			r.attackTicks = 0;
		}
	}

	private static void selectCut(LocalPlayer p, Rig r) {
		r.sequence++;
		Minecraft mc = Minecraft.getInstance();
		Vec3 v = p.getDeltaMovement();
		r.attack = PoseMachine.cut(v.length(), v.y, OdmClient.hookLatched(0), OdmClient.hookLatched(1),
				mc.options.keyLeft.isDown() ? -1 : mc.options.keyRight.isDown() ? 1 : 0, p.getRandom().nextBoolean());
		// Slashes last 7 ticks, spins 10.
		r.attackTicks = r.attack.startsWith("slash_") ? 7 : 10;
		r.attackAge = 0;
	}

	public static double[] hand(int side, float partial) {
		Rig r = RIGS.get(Minecraft.getInstance().player);
		// Without a rig the angles are zeros. Side 0 (left) is passed -1, and side 1 is passed 1.
		return r == null ? new double[3] : r.hands[side].angles(partial, side == 0 ? -1 : 1);
	}

	public static Quaternionf orientation(float partial) {
		Rig r = RIGS.get(Minecraft.getInstance().player);
		return r == null ? new Quaternionf() : r.orientation.sample(partial);
	}

	static final class Rig {
		final PoseMachine machine = new PoseMachine();
		final ModifierLayer<PlayerAnimationController> layer = new ModifierLayer<>();
		final HandMotion[] hands = {new HandMotion(), new HandMotion()};
		final RopeOrientation orientation = new RopeOrientation();
		final HeadSmoothing head = new HeadSmoothing();
		String shown = "vanilla";
		String attack;
		int attackTicks;
		int attackAge;
		int sequence;
		/**
		 * Starting at -1 ensures the first sequence seen never matches.
		 */
		int remoteSequence = -1;
		int localSequence = -1;
		boolean preparing;
		final Avatar owner;

		Rig(Avatar player) {
			owner = player;
			layer.addModifierLast(head);
		}

		void clear() {
			// Removing all modifiers also drops the head smoothing, so it is added back to keep it
			// on the layer.
			layer.removeAllModifiers();
			layer.setAnimation(null);
			layer.addModifierLast(head);
			machine.reset();
			orientation.reset();
			shown = "vanilla";
			attackAge = attackTicks = 0;
			preparing = false;
			remoteSequence = -1;
		}

		void show(String pose) {
			show(pose, 0);
		}

		void show(String pose, int startTick) {
			// Showing the same pose is a no-op, which is why callers reset shown to "vanilla" to
			// force a restart.
			if (pose.equals(shown)) return;
			int blend = PoseMachine.blend(shown, pose);
			// The outgoing attack animation gets NormalizeRotation added before it fades out.
			if (PoseMachine.isAttack(shown) && layer.getAnimation() != null)
				layer.getAnimation().addModifierLast(new NormalizeRotation());
			head.begin();
			PlayerAnimationController next = null;
			if (!pose.equals("vanilla")) {
				next = new PlayerAnimationController(owner, (controller, state, animation) -> PlayState.STOP);
				next.setFirstPersonMode(FirstPersonMode.VANILLA);
				// A pose name with no animation resource fails loudly instead of showing nothing.
				if (!next.triggerAnimation(KiwyAot.id(pose), startTick)) throw new IllegalStateException("Missing authored pose: " + pose);
			}
			// Cross-fades over the blend ticks chosen by PoseMachine.blend; for "vanilla", next is
			// null and the layer fades to no animation.
			layer.replaceAnimationWithFade(
					com.zigythebird.playeranimcore.animation.layered.modifier.AbstractFadeModifier
							.standardFadeIn(blend, EasingType.EASE_IN_OUT_SINE), next, true);
			shown = pose;
		}
	}
}
