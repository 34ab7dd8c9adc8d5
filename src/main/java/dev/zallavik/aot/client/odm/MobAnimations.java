/*
 * Plays mob attack clips on the client and copies the sampled bone transforms onto entity models.
 * start looks a clip up and stores a controller under the entity id in ACTIVE, together with an
 * end tick. tick advances every stored controller once per elapsed game tick and drops entries
 * whose window ended or whose entity is gone. sample reads each animated bone at a partial tick
 * into nine floats: rotation xyz, position xyz and scale xyz. The apply helpers write those arrays
 * onto model parts, using name lookups cached per root part in weak-keyed, synchronized maps.
 */
package dev.zallavik.aot.client.odm;

import com.zigythebird.playeranim.animation.PlayerAnimResources;
import com.zigythebird.playeranimcore.animation.Animation;
import com.zigythebird.playeranimcore.animation.AnimationData;
import com.zigythebird.playeranimcore.animation.HumanoidAnimationController;
import com.zigythebird.playeranimcore.bones.PlayerAnimBone;
import com.zigythebird.playeranimcore.enums.PlayState;
import com.zigythebird.playeranimcore.molang.MolangLoader;

import dev.zallavik.aot.KiwyAot;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Client-side playback of mob attack animations. Each telegraphed mob gets its own
 * {@link HumanoidAnimationController}, keyed by entity id and advanced every client tick; the
 * sampled bone transforms are then copied onto the mob's model parts by the helpers below.
 */
public final class MobAnimations {

    private static final List<String> HUMANOID = List.of(
            "body", "torso", "head", "right_arm", "left_arm", "right_leg", "left_leg");

    /**
     * Per-entity playback state; only last changes after construction, moved forward by tick.
     */
    private static final class Playing {
        final HumanoidAnimationController controller;
        final List<String> bones;
        final long until;      // tick at which state should be removed
        long last;             // last client tick we advanced to

        Playing(HumanoidAnimationController controller, List<String> bones, long until, long now) {
            this.controller = controller;
            this.bones = bones;
            this.until = until;
            this.last = now;
        }

        HumanoidAnimationController controller() { return controller; }
    }

    /** entityId → Playing. Removed when the window ends, the entity is gone, or on disconnect. */
    private static final Map<Integer, Playing> ACTIVE = new HashMap<>();
    /**
     * Weak keys let a root part that is no longer referenced elsewhere drop out of the cache;
     * access goes through synchronized blocks because WeakHashMap has no locking of its own.
     */
    private static final Map<ModelPart, Function<String, ModelPart>> NAMED_PARTS = new WeakHashMap<>();

    private MobAnimations() {}

    /**
     * An unknown clip stores nothing and leaves any earlier entry untouched; otherwise the new
     * entry replaces the old one. The window gets 8 extra ticks: with now 100 and windup 20, until
     * is 128, so the entry is dropped on the first tick after 128.
     */
    static void start(int entityId, String name, int windup, long now) {
        Animation animation = PlayerAnimResources.getAnimation(KiwyAot.id(name));
        if (animation == null) return;
        // sample walks this list, so its output keeps the clip's bone order.
        List<String> bones = List.copyOf(animation.boneAnimations().keySet());
        HumanoidAnimationController c = new HumanoidAnimationController(
                (controller, data, bone) -> PlayState.STOP, MolangLoader::createNewEngine);
        bones.forEach(c::registerTopPlayerAnimBone);
        c.triggerAnimation(animation);
        ACTIVE.put(entityId, new Playing(c, bones, now + windup + 8, now));
    }

    /**
     * Uses game time rather than counting calls, so one controller tick runs per elapsed game
     * tick. With last 100 and now 103, the loop ticks three times. A freshly started entry has
     * last equal to now and advances nothing on its first pass.
     */
    static void tick(Minecraft mc) {
        if (mc.level == null) { ACTIVE.clear(); return; }
        long now = mc.level.getGameTime();
        // Whole-tick advance with no partial offset; sample supplies the partial tick itself.
        AnimationData data = new AnimationData(0F, 0F, false);
        ACTIVE.entrySet().removeIf(e -> {
            Playing s = e.getValue();
            // The test is strictly greater, so the until tick itself still plays.
            if (now > s.until || mc.level.getEntity(e.getKey()) == null) return true;
            // Catch up any game ticks missed since the last call.
            while (s.last < now) {
                s.controller.tick(data);
                s.last++;
            }
            return false;
        });
    }

    static void clear() { ACTIVE.clear(); }

    /** The live controller for this entity, or null when none is playing. */
    public static HumanoidAnimationController controller(int entityId) {
        Playing s = ACTIVE.get(entityId);
        return s == null ? null : s.controller();
    }

    /**
     * Sample the currently active mob animation at sub-tick position; null when none is playing.
     */
    public static Map<String, float[]> sample(int entityId, float partial) {
        Playing s = ACTIVE.get(entityId);
        if (s == null) return null;
        // Re-evaluated on every call, so each render frame sees the pose at its own partial tick.
        s.controller.setupAnim(new AnimationData(0F, partial, false));
        Map<String, float[]> out = new LinkedHashMap<>();
        for (String name : s.bones) {
            PlayerAnimBone bone = new PlayerAnimBone(name);
            s.controller.get3DTransform(bone);
            // Index layout used by every consumer: 0–2 rotation, 3–5 position, 6–8 scale.
            out.put(name, new float[] {
                    bone.rotation.x, bone.rotation.y, bone.rotation.z,
                    bone.position.x, bone.position.y, bone.position.z,
                    bone.scale.x, bone.scale.y, bone.scale.z
            });
        }
        return out;
    }

    /**
     * Apply {@code pose} onto the humanoid model parts: rotations are replaced, positions are
     * offset from the rest pose. A missing bone leaves the corresponding part untouched.
     *
     * <p>The torso yaw then swings both arms around the body and turns the head partly along.
     */
    public static void apply(Map<String, float[]> pose,
                             ModelPart head, ModelPart torso, ModelPart rightArm, ModelPart leftArm,
                             ModelPart rightLeg, ModelPart leftLeg) {
        set(pose, "torso", torso);
        set(pose, "head", head);
        set(pose, "right_arm", rightArm);
        set(pose, "left_arm", leftArm);
        set(pose, "right_leg", rightLeg);
        set(pose, "left_leg", leftLeg);

        // Torso yaw is the pose value when the pose has a torso entry, otherwise whatever the part
        // already held. The arm pivots move on a circle of radius 5: at yaw 0 there is no shift,
        // and at yaw π/2 the right arm gets x +5, z +5 while the left arm gets x −5, z −5.
        float yaw = torso.yRot;
        rightArm.x -= (float) (Math.cos(yaw) * 5.0 - 5.0);
        rightArm.z += (float) (Math.sin(yaw) * 5.0);
        leftArm.x += (float) (Math.cos(yaw) * 5.0 - 5.0);
        leftArm.z += (float) (-Math.sin(yaw) * 5.0);
        rightArm.yRot += yaw;
        leftArm.yRot += yaw;
        head.yRot += yaw * 0.6F;
    }

    /**
     * Rotations are absolute here and not added to the rest rotation; the scale entries 6–8 are
     * ignored.
     */
    private static void set(Map<String, float[]> pose, String bone, ModelPart part) {
        float[] t = pose.get(bone);
        if (t == null) return;
        PartPose rest = part.getInitialPose();
        part.xRot = t[0];
        part.yRot = t[1];
        part.zRot = t[2];
        part.x = rest.x() + t[3];
        // Model part Y is down; the JSON position is up. Negate.
        part.y = rest.y() - t[4];
        part.z = rest.z() + t[5];
    }

    /** Apply the sampled pose by name lookup from the model's root, relative to the rest pose. */
    public static void applyNamed(Map<String, float[]> pose, ModelPart root, boolean humanoid) {
        Function<String, ModelPart> parts;
        synchronized (NAMED_PARTS) {
            // The name lookup is built once per root and reused on later frames.
            parts = NAMED_PARTS.computeIfAbsent(root, ModelPart::createPartLookup);
        }
        pose.forEach((bone, t) -> {
            // A root entry is never applied, and body is skipped only for humanoid models.
            if (bone.equals("root") || (humanoid && bone.equals("body"))) return;
            ModelPart part = parts.apply(bone);
            if (part == null) return;
            PartPose rest = part.getInitialPose();
            // Unlike set, rotations are offsets from the rest pose and scale multiplies the rest
            // scale, so a scale of 1 keeps the rest size.
            part.xRot = rest.xRot() + t[0];
            part.yRot = rest.yRot() + t[1];
            part.zRot = rest.zRot() + t[2];
            part.x = rest.x() + t[3];
            part.y = rest.y() - t[4];
            part.z = rest.z() + t[5];
            part.xScale = rest.xScale() * t[6];
            part.yScale = rest.yScale() * t[7];
            part.zScale = rest.zScale() * t[8];
        });
    }

    /** Drives the model's parts by name from the render state's mob pose, if one is set. */
    public static void applyRig(Object model, LivingEntityRenderState state) {
        // The state must implement TelegraphState and the model must be an EntityModel, or these
        // casts throw.
        Map<String, float[]> pose = ((TelegraphState) state).kiwy$mobPose();
        if (pose != null) {
            applyNamed(pose, ((EntityModel<?>) model).root(),
                    state instanceof HumanoidRenderState);
        }
    }

    /** Whether the pose rotates the given bone. */
    public static boolean moves(Map<String, float[]> pose, String bone) {
        float[] t = pose == null ? null : pose.get(bone);
        // Only rotation counts. For example, (0.0005, 0, 0.0004) sums to 0.0009, which is not over
        // 0.001, so the result is false.
        return t != null && Math.abs(t[0]) + Math.abs(t[1]) + Math.abs(t[2]) > 0.001F;
    }

    /**
     * Caches single-name lookups per root, including null results.
     */
    private static final Map<ModelPart, Map<String, ModelPart>> BOSS_PARTS = new WeakHashMap<>();

    private static ModelPart part(ModelPart root, String name) {
        Map<String, ModelPart> cache;
        synchronized (BOSS_PARTS) {
            cache = BOSS_PARTS.computeIfAbsent(root, r -> new HashMap<>());
        }
        synchronized (cache) {
            // containsKey, not a null check, so a name that resolves to no part is cached as null
            // and not looked up again.
            if (!cache.containsKey(name)) cache.put(name, root.createPartLookup().apply(name));
            return cache.get(name);
        }
    }

    public static void applyRigKeeping(Object model, LivingEntityRenderState state, String... keepBones) {
        Map<String, float[]> pose = ((TelegraphState) state).kiwy$mobPose();
        if (pose == null) return;
        ModelPart root = ((EntityModel<?>) model).root();

        // Saves each kept bone's rotation offset from rest before applyNamed rewrites it as rest
        // plus pose. Adding the offset back gives rest + pose + offset: a head at yRot 0.3 over
        // rest 0 with a pose value of 0.2 ends at 0.5.
        float[][] keep = new float[keepBones.length][];
        for (int i = 0; i < keepBones.length; i++) {
            ModelPart p = part(root, keepBones[i]);
            if (p != null) keep[i] = new float[]{
                    p.xRot - p.getInitialPose().xRot(),
                    p.yRot - p.getInitialPose().yRot(),
                    p.zRot - p.getInitialPose().zRot()};
        }
        applyNamed(pose, root, false);
        for (int i = 0; i < keepBones.length; i++) {
            ModelPart p = part(root, keepBones[i]);
            if (p == null || keep[i] == null) continue;
            p.xRot += keep[i][0];
            p.yRot += keep[i][1];
            p.zRot += keep[i][2];
        }
    }

    public static void applyGuardianSpikes(LivingEntityRenderState state, ModelPart[] spikes) {
        Map<String, float[]> pose = ((TelegraphState) state).kiwy$mobPose();
        float[] t = pose == null ? null : pose.get("spikes");
        if (t == null || spikes == null) return;
        // Growth comes from the spikes entry's y position divided by 10, and the wobble from its x
        // rotation.
        float grow = t[4] / 10F;
        float wob = t[0];
        for (int i = 0; i < spikes.length; i++) {
            ModelPart spike = spikes[i];
            var rest = spike.getInitialPose();
            float gx = spike.x;
            float gy = spike.y - 16.0F;
            float gz = spike.z;
            // Distance from the point (0, 16, 0) in model units, measured from the spike's current
            // position.
            float dist = (float) Math.sqrt(gx * gx + gy * gy + gz * gz);
            if (dist < 0.001F) continue; // at the body center there is no direction to push along
            float restDist = (float) Math.sqrt(rest.x() * rest.x()
                    + (rest.y() - 16.0F) * (rest.y() - 16.0F)
                    + rest.z() * rest.z());
            // Even-indexed spikes add 0.35 × wobble and odd-indexed ones subtract it, so
            // neighbours move opposite ways.
            float len = grow + (i % 2 == 0 ? wob : -wob) * 0.35F;
            // g·k equals g plus len × restDist along g's direction. With restDist 8, t[4] 5 and
            // wobble 0, each spike moves 0.5 × 8 = 4 units outward. A rest position at the centre
            // falls back to a ratio of 1.
            float k = 1.0F + len * (restDist > 0.001F ? restDist / dist : 1.0F);
            spike.x = gx * k;
            spike.y = 16.0F + gy * k;
            spike.z = gz * k;
        }
    }

    /**
     * Offsets are added to the model's current pose, not set from rest.
     */
    public static void applyDragon(Map<String, float[]> pose, ModelPart root) {
        if (pose == null) return;
        pose.forEach((bone, t) -> {
            switch (bone) {
                case "root" -> add(root, t, 1.0F);
                case "neck" -> {
                    // The neck value is spread over neck0…neck4 with weights 1/6 up to 5/6, so the
                    // whole chain turns 2.5 times the value in total.
                    for (int i = 0; i < 5; i++) {
                        add(part(root, "neck" + i), t, (i + 1) / 6.0F);
                    }
                    // The head follows only the neck's translation; its own entry, if present,
                    // adds rotation through the default branch.
                    ModelPart head = part(root, "head");
                    if (head != null) {
                        head.x += t[3];
                        head.y -= t[4];
                        head.z += t[5];
                    }
                }
                default -> {
                    if (DRAGON_PARTS.contains(bone)) add(part(root, bone), t, 1.0F);
                }
            }
        });
    }

    /**
     * Bones outside this set, apart from root and neck, are ignored by applyDragon.
     */
    private static final Set<String> DRAGON_PARTS = Set.of(
            "head", "jaw",
            "left_wing", "right_wing", "left_wing_tip", "right_wing_tip",
            "left_front_leg", "right_front_leg", "left_hind_leg", "right_hind_leg");

    /**
     * Weighted offset; y is subtracted for the same upward-position convention as set.
     */
    private static void add(ModelPart part, float[] t, float weight) {
        if (part == null) return;
        part.xRot += t[0] * weight;
        part.yRot += t[1] * weight;
        part.zRot += t[2] * weight;
        part.x += t[3] * weight;
        part.y -= t[4] * weight;
        part.z += t[5] * weight;
    }
}
