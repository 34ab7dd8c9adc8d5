/*
 * Loads a GeckoLib .geo.json model from the classpath, bakes each bone's cubes into flat arrays of
 * quad vertices, and draws a named bone through a PoseStack pose. load parses the first geometry
 * entry and calls bakeCube for every cube of every bone. bakeCube builds the eight corners,
 * optionally rotates them, converts them to block units relative to the bone pivot, and hands each
 * side to face, which writes the normal and UVs. emit later transforms those stored vertices by
 * the pose and normal matrices. A missing or unreadable file yields a model with no bones, or only
 * some, instead of throwing.
 */
package dev.zallavik.aot.client.render;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Modelo GeckoLib (.geo.json) leido del classpath y horneado a quads por hueso.
 */
public final class GeoArmorModel {
    /** bone -> cada vertice: x, y, z, u, v, nx, ny, nz (4 vertices por cuad). */
    private final Map<String, float[]> bones = new HashMap<>();

    /**
     * Instances come only from load.
     */
    private GeoArmorModel() {}

    public static GeoArmorModel load(String classpathPath) {
        return load(classpathPath, 1);
    }

    public static GeoArmorModel load(String classpathPath, int uvScale) {
        GeoArmorModel model = new GeoArmorModel();
        try (InputStream in = GeoArmorModel.class.getResourceAsStream(classpathPath)) {
            // With no resource the empty model is returned, so has reports false and emit draws
            // nothing.
            if (in == null) {
                System.err.println("[kiwy_aot] No se encontró el modelo " + classpathPath);
                return model;
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only the first entry of minecraft:geometry is read.
            JsonObject geo = root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            JsonObject desc = geo.getAsJsonObject("description");
            // The texture size is used in face to turn pixel UVs into the 0..1 range.
            float texW = desc.get("texture_width").getAsFloat();
            float texH = desc.get("texture_height").getAsFloat();

            for (JsonElement b : geo.getAsJsonArray("bones")) {
                JsonObject bone = b.getAsJsonObject();
                float[] pivot = vec(bone.getAsJsonArray("pivot"));
                List<Float> out = new ArrayList<>();
                JsonArray cubes = bone.getAsJsonArray("cubes");
                // A bone with no cubes is still stored, with an empty array, so has reports false
                // for it.
                if (cubes != null) {
                    for (JsonElement c : cubes) bakeCube(c.getAsJsonObject(), pivot, texW, texH, uvScale, out);
                }
                float[] data = new float[out.size()];
                for (int i = 0; i < data.length; i++) data[i] = out.get(i);
                model.bones.put(bone.get("name").getAsString(), data);
            }
        } catch (Exception e) {
            System.err.println("[kiwy_aot] No se pudo leer " + classpathPath + ": " + e);
        }
        return model;
    }

    public boolean has(String bone) {
        float[] data = bones.get(bone);
        return data != null && data.length > 0;
    }

    /** Emite un hueso con la pose actual del PoseStack. */
    public void emit(String bone, PoseStack.Pose pose, VertexConsumer consumer, int light) {
        float[] d = bones.get(bone);
        if (d == null) return;
        Matrix4f m = pose.pose();
        Matrix3f nm = pose.normal();
        // The stride of 8 matches the x, y, z, u, v, nx, ny, nz layout that face writes.
        for (int i = 0; i < d.length; i += 8) {
            float x = d[i], y = d[i + 1], z = d[i + 2], nx = d[i + 5], ny = d[i + 6], nz = d[i + 7];
            // The normal is multiplied by the normal matrix, which JOML stores column-major, so
            // m10 is column 1, row 0.
            float ox = nm.m00() * nx + nm.m10() * ny + nm.m20() * nz;
            float oy = nm.m01() * nx + nm.m11() * ny + nm.m21() * nz;
            float oz = nm.m02() * nx + nm.m12() * ny + nm.m22() * nz;
            // Colour -1 sets every ARGB channel to 255, which leaves the texture colours as they
            // are.
            consumer.addVertex(
                m.m00() * x + m.m10() * y + m.m20() * z + m.m30(),
                m.m01() * x + m.m11() * y + m.m21() * z + m.m31(),
                m.m02() * x + m.m12() * y + m.m22() * z + m.m32(),
                -1, d[i + 3], d[i + 4], OverlayTexture.NO_OVERLAY, light, ox, oy, oz);
        }
    }

    private static float[] vec(JsonArray a) {
        // A missing array reads as the zero vector, so an absent pivot, origin or size counts as
        // 0.
        return a == null ? new float[3] : new float[] { a.get(0).getAsFloat(), a.get(1).getAsFloat(), a.get(2).getAsFloat() };
    }

    /** Un cubo GeckoLib -> 6 caras, cada una como un quad con su normal. */
    private static void bakeCube(JsonObject cube, float[] bonePivot, float texW, float texH, int uvScale, List<Float> out) {
        float[] o = vec(cube.getAsJsonArray("origin"));
        float[] s = vec(cube.getAsJsonArray("size"));
        float[] uv = vec2(cube.getAsJsonArray("uv"));
        float[] rot = cube.has("rotation") ? vec(cube.getAsJsonArray("rotation")) : null;
        float[] rp = cube.has("pivot") ? vec(cube.getAsJsonArray("pivot")) : null;
        float[][] mat = rot == null ? null : rotMatrix(rot[0], rot[1], rot[2]);

        float[][] corners = new float[8][];
        // The corner index is i*4 + j*2 + k, so bit 4 means +x, bit 2 means +y and bit 1 means +z;
        // index 0 is the origin corner and 7 the far one.
        for (int i = 0; i < 2; i++) for (int j = 0; j < 2; j++) for (int k = 0; k < 2; k++) {
            float[] p = new float[] { o[0] + i * s[0], o[1] + j * s[1], o[2] + k * s[2] };
            // A cube rotation is applied only when the cube also gives its own pivot.
            if (mat != null && rp != null) p = rotate(mat, p, rp);
            // Positions become relative to the bone pivot, in block units, with Y negated; for
            // example, pivot (0, 24, 0) and corner (2, 20, -1) give (0.125, 0.25, -0.0625).
            corners[i * 4 + j * 2 + k] = new float[] { (p[0] - bonePivot[0]) / 16f, (bonePivot[1] - p[1]) / 16f, (p[2] - bonePivot[2]) / 16f };
        }

        // These are box-UV extents; uvScale scales the size but not the UV origin, and ceil rounds
        // fractional sizes up, so size (4, 12, 4) at scale 1 gives w 4, h 12, dd 4.
        float w = (float) Math.ceil(s[0] * uvScale), h = (float) Math.ceil(s[1] * uvScale), dd = (float) Math.ceil(s[2] * uvScale);
        float u = uv[0], v = uv[1];
        float[] center = new float[3];
        // The center is the mean of the eight converted corners, and face uses it to point normals
        // outward.
        for (float[] c : corners) for (int a = 0; a < 3; a++) center[a] += c[a] / 8f;

        // The minus-z side starts at (u+dd, v+dd); with uv (0, 0) and the sizes above it spans u
        // 4..8 and v 4..16, and the plus-z side after it starts at u 12.
        face(out, corners, center, new int[] { 0, 4, 6, 2 }, u + dd, v + dd, w, h, texW, texH);
        face(out, corners, center, new int[] { 5, 1, 3, 7 }, u + 2 * dd + w, v + dd, w, h, texW, texH);
        // The minus-x side sits leftmost at u, and the plus-x side sits between the two z sides.
        face(out, corners, center, new int[] { 1, 0, 2, 3 }, u, v + dd, dd, h, texW, texH);
        face(out, corners, center, new int[] { 4, 5, 7, 6 }, u + dd + w, v + dd, dd, h, texW, texH);
        // The plus-y and minus-y sides share the top strip, each dd tall, starting at u+dd and at
        // u+dd+w.
        face(out, corners, center, new int[] { 2, 6, 7, 3 }, u + dd, v, w, dd, texW, texH);
        face(out, corners, center, new int[] { 1, 5, 4, 0 }, u + dd + w, v, w, dd, texW, texH);
    }

    private static float[] vec2(JsonArray a) {
        return a == null ? new float[2] : new float[] { a.get(0).getAsFloat(), a.get(1).getAsFloat() };
    }

    private static void face(List<Float> out, float[][] c, float[] center, int[] ids, float u0, float v0, float uw, float vh, float texW, float texH) {
        // The cross product of two edges from the first corner gives the normal; the third corner
        // is used only for the face center.
        float[] a = c[ids[0]], b = c[ids[1]], d = c[ids[3]];
        float ex = b[0] - a[0], ey = b[1] - a[1], ez = b[2] - a[2];
        float fx = d[0] - a[0], fy = d[1] - a[1], fz = d[2] - a[2];
        float nx = ey * fz - ez * fy, ny = ez * fx - ex * fz, nz = ex * fy - ey * fx;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Zero-area sides are skipped; for example, a cube with size 0 on x keeps only its two x
        // sides, because its y and z sides have no area.
        if (len < 1e-9f) return;
        nx /= len;
        ny /= len;
        nz /= len;
        // La normal debe apuntar hacia fuera del centro del cubo
        float cx = a[0] + b[0] + c[ids[2]][0] + d[0], cy = a[1] + b[1] + c[ids[2]][1] + d[1], cz = a[2] + b[2] + c[ids[2]][2] + d[2];
        // A negative dot product between the normal and the vector from cube center to face center
        // means the cross product points inward, so the normal is flipped.
        if (nx * (cx / 4 - center[0]) + ny * (cy / 4 - center[1]) + nz * (cz / 4 - center[2]) < 0) {
            nx = -nx;
            ny = -ny;
            nz = -nz;
        }

        // In ids order, the four corners receive the UV rectangle's bottom-left, bottom-right,
        // top-right and top-left, with v growing downward.
        float[][] uvs = {
            { u0, v0 + vh },
            { u0 + uw, v0 + vh },
            { u0 + uw, v0 },
            { u0, v0 }
        };
        for (int n = 0; n < 4; n++) {
            float[] p = c[ids[n]];
            out.add(p[0]); out.add(p[1]); out.add(p[2]);
            out.add(uvs[n][0] / texW); out.add(uvs[n][1] / texH);
            out.add(nx); out.add(ny); out.add(nz);
        }
    }

    /**
     * Angles are in degrees, and the product mx·my·mz applied to a column vector rotates about z
     * first, then y, then x.
     */
    static float[][] rotMatrix(float rx, float ry, float rz) {
        double ax = Math.toRadians(rx), ay = Math.toRadians(ry), az = Math.toRadians(rz);
        float cx = (float) Math.cos(ax), sx = (float) Math.sin(ax);
        float cy = (float) Math.cos(ay), sy = (float) Math.sin(ay);
        float cz = (float) Math.cos(az), sz = (float) Math.sin(az);
        float[][] mx = { { 1, 0, 0 }, { 0, cx, -sx }, { 0, sx, cx } };
        float[][] my = { { cy, 0, sy }, { 0, 1, 0 }, { -sy, 0, cy } };
        float[][] mz = { { cz, -sz, 0 }, { sz, cz, 0 }, { 0, 0, 1 } };
        return mul(mx, mul(my, mz));
    }

    private static float[][] mul(float[][] a, float[][] b) {
        float[][] r = new float[3][3];
        for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) {
            r[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
        }
        return r;
    }

    private static float[] rotate(float[][] m, float[] p, float[] pivot) {
        // The point is shifted so the pivot is at the origin, rotated, then shifted back.
        float x = p[0] - pivot[0], y = p[1] - pivot[1], z = p[2] - pivot[2];
        return new float[] {
            m[0][0] * x + m[0][1] * y + m[0][2] * z + pivot[0],
            m[1][0] * x + m[1][1] * y + m[1][2] * z + pivot[1],
            m[2][0] * x + m[2][1] * y + m[2][2] * z + pivot[2],
        };
    }
}
