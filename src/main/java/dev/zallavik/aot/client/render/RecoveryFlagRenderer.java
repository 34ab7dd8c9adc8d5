/*
 * Draws the animated recovery flag as a block entity by posing each skeleton bone on the CPU and
 * handing that bone's geometry to a shared GeoArmorModel. A static initializer reads the geo model
 * and the idle animation once, filling BONES and animationLength. extractRenderState turns game
 * time plus a per-position offset into seconds. submit wraps those seconds into the animation and
 * walks every bone. For each bone it composes the ancestors' keyframed rotations about their
 * pivots through applyChain and rotation, then queues the bone's mesh with the block's light.
 */
package dev.zallavik.aot.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.block.RecoveryFlagBlockEntity;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws the recovery flag from its GeckoLib model and idle animation. */
public final class RecoveryFlagRenderer implements BlockEntityRenderer<RecoveryFlagBlockEntity, RecoveryFlagRenderer.State> {
    /**
     * The leading slash makes getResourceAsStream in read resolve these paths from the classpath
     * root.
     */
    private static final String ROOT = "/assets/kiwy_aot/geckolib/";
    private static final int UV_SCALE = 2;
    private static final RenderType TYPE = RenderTypes.entityCutout(KiwyAot.id("textures/block/recovery_flag.png"));
    private static final GeoArmorModel MODEL = GeoArmorModel.load(ROOT + "models/block/recovery_flag.geo.json", UV_SCALE);
    /**
     * Filled once by loadSkeleton and only read afterwards, and each bone's parent field indexes
     * this list. It stays empty when the geo file cannot be read, so submit then draws nothing.
     */
    private static final List<Bone> BONES = new ArrayList<>();
    /**
     * Stays 1.0 when no idle animation or animation_length is found; submit uses it as the period
     * the seconds wrap around.
     */
    private static float animationLength = 1.0f;

    static {
        loadSkeleton();
    }

    /**
     * parent is an index into BONES, or -1 for a root. keys maps keyframe time in seconds to a
     * rotation offset that rotation() adds on top of the rest rotation.
     */
    private record Bone(String name, int parent, float[] pivot, float[] rotation, TreeMap<Float, float[]> keys) {}

    /** Animation time extracted before we leave the mutable block entity. */
    public static final class State extends BlockEntityRenderState {
        /**
         * Written in extractRenderState and read in submit, so submit never touches the block
         * entity itself.
         */
        float seconds;
    }

    public RecoveryFlagRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(
            RecoveryFlagBlockEntity flag,
            State state,
            float partialTick,
            Vec3 camera,
            ModelFeatureRenderer.CrumblingOverlay crumbling
    ) {
        BlockEntityRenderState.extractBase(flag, state, crumbling);
        // With no level the clock reads 0, leaving only the positional offset.
        long ticks = flag.getLevel() == null ? 0L : flag.getLevel().getGameTime();
        // floorMod keeps the offset in 0..996 even when the packed position times 31 is negative,
        // so flags at different positions start their animation at different points.
        long phase = Math.floorMod(flag.getBlockPos().asLong() * 31L, 997);
        // Example: 100 ticks with phase 5 and partialTick 0.5 give (105 % 24000 + 0.5) / 20 =
        // 5.275 seconds.
        state.seconds = ((ticks + phase) % 24_000L + partialTick) / 20.0f;
    }

    @Override
    public void submit(State state, PoseStack pose, SubmitNodeCollector nodes, CameraRenderState camera) {
        // Example: with animationLength 2.0, 5.275 seconds becomes t = 1.275.
        float t = state.seconds % animationLength;
        int light = state.lightCoords;
        pose.pushPose();
        pose.translate(0.5f, 0.0f, 0.5f);
        // Together with the per-bone scale(16, -16, 16) the net scale is (-1, -1, 1), so pivots
        // and chain translations are applied in 1/16-block units, centred on the block.
        pose.scale(-0.0625f, 0.0625f, 0.0625f);
        for (int i = 0; i < BONES.size(); i++) {
            Bone bone = BONES.get(i);
            // Bones without geometry are not drawn but remain in BONES, so they still move their
            // children through applyChain.
            if (!MODEL.has(bone.name())) continue;
            pose.pushPose();
            // The inner push/pop keeps one bone's chain transform from leaking into the next bone.
            applyChain(pose, i, t);
            float[] p = bone.pivot();
            pose.translate(p[0], p[1], p[2]);
            pose.scale(16.0f, -16.0f, 16.0f);
            // The lambda captures bone and light and runs later, when the collector emits, using
            // the pose it is handed then.
            nodes.submitCustomGeometry(pose, TYPE, (pose2, buffer) -> MODEL.emit(bone.name(), pose2, buffer, light));
            pose.popPose();
        }
        pose.popPose();
    }

    private static void applyChain(PoseStack pose, int index, float t) {
        Bone bone = BONES.get(index);
        // Recursing before this bone's own rotation puts the root's transform first, so each bone
        // is moved by all of its ancestors.
        if (bone.parent() >= 0) applyChain(pose, bone.parent(), t);
        float[] r = rotation(bone, t);
        // A zero rotation would give the identity, so the pivot translations and matrix are
        // skipped.
        if (r[0] == 0 && r[1] == 0 && r[2] == 0) return;
        float[] p = bone.pivot();
        float[][] m = GeoArmorModel.rotMatrix(r[0], r[1], r[2]);
        // JOML's Matrix3f constructor takes its arguments column by column, so column c is filled
        // from m[0][c], m[1][c], m[2][c]. m's first index is therefore read as the row.
        Matrix3f rotate = new Matrix3f(
                m[0][0], m[1][0], m[2][0],
                m[0][1], m[1][1], m[2][1],
                m[0][2], m[1][2], m[2][2]
        );
        // Moving to the pivot, rotating and moving back turns the rotation about the bone's pivot
        // instead of the model origin.
        pose.translate(p[0], p[1], p[2]);
        pose.mulPose(new Matrix4f().set(rotate));
        pose.translate(-p[0], -p[1], -p[2]);
    }

    private static float[] rotation(Bone bone, float t) {
        float[] base = bone.rotation();
        // A bone with no keyframes keeps its rest rotation, and the record's own array is
        // returned.
        if (bone.keys().isEmpty()) return base;
        Map.Entry<Float, float[]> before = bone.keys().floorEntry(t);
        Map.Entry<Float, float[]> after = bone.keys().ceilingEntry(t);
        // Before the first key, and past the last key, the entries become last and first. span is
        // then first minus last, which is negative, so f is 0 and the last key's value is held.
        if (before == null) before = bone.keys().lastEntry();
        if (after == null) after = bone.keys().firstEntry();
        float span = after.getKey() - before.getKey();
        // Example: keys 0 -> [0,0,0] and 1 -> [10,0,0] at t = 0.25 give f = 0.25 and X = base +
        // 2.5. A t exactly on a key makes floor and ceiling equal, span 0 and f 0.
        float f = span <= 0 ? 0 : (t - before.getKey()) / span;
        float[] a = before.getValue(), b = after.getValue();
        return new float[]{
                base[0] + a[0] + (b[0] - a[0]) * f,
                base[1] + a[1] + (b[1] - a[1]) * f,
                base[2] + a[2] + (b[2] - a[2]) * f
        };
    }

    private static void loadSkeleton() {
        JsonObject geo = read(ROOT + "models/block/recovery_flag.geo.json");
        JsonObject anim = read(ROOT + "animations/block/recovery_flag.animation.json");
        // Without the geo model the skeleton stays empty, even if the animation file was read.
        if (geo == null) return;
        JsonObject animation = null;
        if (anim != null) {
            // Gson keeps entries in file order, so when several animation names end in idle the
            // last one wins.
            for (var e : anim.getAsJsonObject("animations").entrySet()) {
                if (e.getKey().endsWith("idle")) animation = e.getValue().getAsJsonObject();
            }
        }
        if (animation != null && animation.has("animation_length")) {
            // The 0.05 floor keeps the modulo in submit from using zero or a negative length.
            animationLength = Math.max(0.05f, animation.get("animation_length").getAsFloat());
        }
        // Falls back to an empty object when there is no animation or it has no bones, so every
        // bone then gets an empty keyframe map.
        JsonObject animBones = animation != null && animation.has("bones")
                ? animation.getAsJsonObject("bones") : new JsonObject();

        Map<String, Integer> indexByName = new HashMap<>();
        List<String> parents = new ArrayList<>();
        // Only the first geometry entry is read.
        for (JsonElement b : geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones")) {
            JsonObject bone = b.getAsJsonObject();
            String name = bone.get("name").getAsString();
            TreeMap<Float, float[]> keys = new TreeMap<>();
            if (animBones.has(name) && animBones.getAsJsonObject(name).has("rotation")) {
                JsonElement rotation = animBones.getAsJsonObject(name).get("rotation");
                if (rotation.isJsonObject()) {
                    for (var k : rotation.getAsJsonObject().entrySet()) {
                        JsonElement v = k.getValue();
                        // Object keyframes use their post value, else pre; plain array values are
                        // used directly, and anything else is skipped.
                        if (v.isJsonObject()) v = v.getAsJsonObject().has("post") ? v.getAsJsonObject().get("post") : v.getAsJsonObject().get("pre");
                        // Keyframe names are parsed as seconds, and a non-numeric name throws out
                        // of the static initializer.
                        if (v != null && v.isJsonArray()) keys.put(Float.parseFloat(k.getKey()), vec(v));
                    }
                }
            }
            // Records are added with parent -1 because a parent may be listed after its child;
            // names are mapped to indices for the second pass.
            indexByName.put(name, BONES.size());
            parents.add(bone.has("parent") ? bone.get("parent").getAsString() : null);
            BONES.add(new Bone(name, -1, vec(bone.get("pivot")), vec(bone.get("rotation")), keys));
        }
        // The second pass replaces each immutable record with one carrying the resolved parent
        // index. An absent or unknown parent name leaves the bone a root.
        for (int i = 0; i < BONES.size(); i++) {
            Bone bone = BONES.get(i);
            Integer parent = parents.get(i) == null ? null : indexByName.get(parents.get(i));
            BONES.set(i, new Bone(bone.name(), parent == null ? -1 : parent, bone.pivot(), bone.rotation(), bone.keys()));
        }
    }

    private static float[] vec(JsonElement e) {
        // A missing or non-array value reads as zeros.
        if (e == null || !e.isJsonArray()) return new float[3];
        JsonArray a = e.getAsJsonArray();
        return new float[]{a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat()};
    }

    private static JsonObject read(String path) {
        // A missing resource and any read or parse error are both logged to stderr and yield null,
        // so callers only need a null check.
        try (InputStream in = RecoveryFlagRenderer.class.getResourceAsStream(path)) {
            if (in == null) {
                System.err.println("[kiwy_aot] No se encontró " + path);
                return null;
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            System.err.println("[kiwy_aot] No se pudo leer " + path + ": " + e);
            return null;
        }
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // Returning true keeps the flag drawn even when its block position lies outside the view.
        return true;
    }
}
