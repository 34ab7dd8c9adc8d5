// Stand-in for the player animation library's PlayerAnimResources (not served by any registry here).
package com.zigythebird.playeranim.animation;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zigythebird.playeranimcore.animation.Animation;

import net.minecraft.resources.Identifier;

import org.joml.Vector3f;

/**
 * Pose files live at assets/NAMESPACE/player_animations/*.json. Asked for kiwy_aot:NAME, the file
 * NAME.json is read and every animation in it is kept under its own name; lengths and keyframe
 * times are turned from seconds into ticks, rotations from degrees into radians.
 */
public class PlayerAnimResources {
    private static final Map<Identifier, Animation> ANIMATIONS = new HashMap<>();

    public static Animation getAnimation(Identifier id) {
        if (!ANIMATIONS.containsKey(id)) load(id);
        return ANIMATIONS.get(id);
    }

    private static void load(Identifier id) {
        String path = "assets/" + id.getNamespace() + "/player_animations/" + id.getPath() + ".json";
        InputStream in = PlayerAnimResources.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            ANIMATIONS.put(id, null);
            return;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject animations = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("animations");
            for (Map.Entry<String, JsonElement> entry : animations.entrySet()) {
                ANIMATIONS.put(Identifier.fromNamespaceAndPath(id.getNamespace(), entry.getKey()),
                        parse(entry.getKey(), entry.getValue().getAsJsonObject()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad pose file " + path, e);
        }
        ANIMATIONS.putIfAbsent(id, null);
    }

    private static Animation parse(String name, JsonObject json) {
        float length = json.has("animation_length") ? json.get("animation_length").getAsFloat() * 20.0f : 0.0f;
        boolean loop = json.has("loop") && json.get("loop").isJsonPrimitive()
                && json.get("loop").getAsJsonPrimitive().isBoolean() && json.get("loop").getAsBoolean();
        Map<String, Animation.BoneAnimation> bones = new LinkedHashMap<>();
        JsonObject boneJson = json.has("bones") ? json.getAsJsonObject("bones") : new JsonObject();
        for (Map.Entry<String, JsonElement> bone : boneJson.entrySet()) {
            JsonObject channels = bone.getValue().getAsJsonObject();
            bones.put(bone.getKey(), new Animation.BoneAnimation(
                    keyframes(channels.get("rotation"), (float) (Math.PI / 180.0)),
                    keyframes(channels.get("position"), 1.0f),
                    keyframes(channels.get("scale"), 1.0f)));
        }
        return new Animation(name, length, loop, bones);
    }

    /** A channel is one constant vector, or an object from time in seconds to a vector. */
    private static List<Animation.Keyframe> keyframes(JsonElement channel, float unit) {
        List<Animation.Keyframe> frames = new ArrayList<>();
        if (channel == null) return frames;
        if (!channel.isJsonObject() || channel.getAsJsonObject().has("vector")) {
            frames.add(new Animation.Keyframe(0.0f, vector(channel, unit)));
            return frames;
        }
        for (Map.Entry<String, JsonElement> frame : channel.getAsJsonObject().entrySet()) {
            frames.add(new Animation.Keyframe(Float.parseFloat(frame.getKey()) * 20.0f, vector(frame.getValue(), unit)));
        }
        frames.sort((a, b) -> Float.compare(a.tick(), b.tick()));
        return frames;
    }

    private static Vector3f vector(JsonElement value, float unit) {
        if (value.isJsonObject()) value = value.getAsJsonObject().has("post")
                ? value.getAsJsonObject().get("post") : value.getAsJsonObject().get("vector");
        if (value.isJsonPrimitive()) {
            float v = number(value) * unit;
            return new Vector3f(v, v, v);
        }
        JsonArray array = value.getAsJsonArray();
        return new Vector3f(number(array.get(0)) * unit, number(array.get(1)) * unit, number(array.get(2)) * unit);
    }

    /** Numbers, or numbers written as strings; any other expression counts as 0. */
    private static float number(JsonElement element) {
        try {
            return element.getAsFloat();
        } catch (NumberFormatException e) {
            return 0.0f;
        }
    }
}
