/*
 * Decodes a skinned quad mesh from either a compact little-endian binary layout or a JSON object
 * into one immutable holder of flat per-vertex arrays. Both decoders read every section, check
 * counts and ranges, and throw on the first inconsistency rather than returning a partial mesh.
 * Colours are normalised in both paths to opaque ARGB ints. Vertex indices in quads are always
 * checked against the vertex count, so consumers can index positions with them directly.
 */
package dev.zallavik.aot.geometry;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Malla inmutable decodificada desde JSON o desde el formato binario KTM.
 */
public final class TitanMesh {

    /**
     * Length is three times the vertex count; vertexCount divides by three, so a length that is
     * not a multiple of three silently drops the remainder.
     */
    public final float[] positions;   // x y z por vértice
    public final float[] normals;
    public final int[] colors;        // ARGB opaco
    /**
     * Each entry indexes a vertex, and both decoders reject values at or above the vertex count.
     */
    public final int[] quads;         // cuatro vértices por cara
    /**
     * In the binary path each entry is checked to be below the bone count, so it can index
     * boneNames and boneHeads.
     */
    public final int[] joints;        // dos huesos por vértice
    public final float[] weights;     // dos pesos por vértice
    public final String[] boneNames;
    /**
     * One array per bone; the binary path always stores three coordinates, while the JSON path
     * keeps whatever length the "head" array had.
     */
    public final float[][] boneHeads;

    private TitanMesh(float[] positions, float[] normals, int[] colors, int[] quads,
                     int[] joints, float[] weights, String[] boneNames, float[][] boneHeads) {
        this.positions = positions;
        this.normals = normals;
        this.colors = colors;
        this.quads = quads;
        this.joints = joints;
        this.weights = weights;
        this.boneNames = boneNames;
        this.boneHeads = boneHeads;
    }

    public int vertexCount() {
        return positions.length / 3;
    }

    public int quadCount() {
        return quads.length / 4;
    }

    /** Decodifica el formato binario KTM. */
    public static TitanMesh readBinary(java.io.InputStream input) throws java.io.IOException {
        // Reading one byte beyond the limit lets an oversized stream be detected without consuming
        // the rest of it.
        final int maxBytes = 16 * 1024 * 1024;
        byte[] bytes = input.readNBytes(maxBytes + 1);
        if (bytes.length > maxBytes) throw new java.io.IOException("Malla demasiado grande");
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(bytes)
                .order(java.nio.ByteOrder.LITTLE_ENDIAN);
        try {
            // The magic int, an unsigned version that must equal 1, and a short that must be zero.
            if (b.getInt() != 0x4D544B || Short.toUnsignedInt(b.getShort()) != 1
                    || b.getShort() != 0) {
                throw new java.io.IOException("Cabecera KTM desconocida");
            }
            int n = b.getInt();
            int q = b.getInt();
            int bones = Short.toUnsignedInt(b.getShort());
            // Counts are validated before any allocation; 65_536 vertices is exactly the range
            // addressable by the unsigned 16-bit quad indices read below.
            if (n <= 0 || n > 65_536 || q <= 0 || q > 100_000 || bones <= 0 || bones > 256) {
                throw new java.io.IOException("Conteos KTM fuera de rango");
            }
            float[] p = new float[n * 3], normals = new float[n * 3], w = new float[n * 2];
            int[] colors = new int[n], quads = new int[q * 4], joints = new int[n * 2];
            // Positions are signed fixed-point in thousandths, e.g. the int 1500 becomes 1.5f.
            for (int i = 0; i < p.length; i++) p[i] = b.getInt() / 1000f;
            for (int i = 0; i < normals.length; i++) {
                short value = b.getShort();
                // The limit keeps each normal component within [-1, 1] after dividing by 1000.
                if (Math.abs(value) > 1000) throw new java.io.IOException("Normal KTM invalida");
                normals[i] = value / 1000f;
            }
            for (int i = 0; i < n; i++) {
                // Three bytes R, G, B are packed under a full alpha, e.g. 0x12, 0x34, 0x56 gives
                // 0xFF123456.
                colors[i] = 0xFF000000 | (Byte.toUnsignedInt(b.get()) << 16)
                        | (Byte.toUnsignedInt(b.get()) << 8) | Byte.toUnsignedInt(b.get());
            }
            for (int i = 0; i < quads.length; i++) {
                quads[i] = Short.toUnsignedInt(b.getShort());
                if (quads[i] >= n) throw new java.io.IOException("Indice KTM invalido");
            }
            for (int i = 0; i < joints.length; i++) {
                joints[i] = Byte.toUnsignedInt(b.get());
                if (joints[i] >= bones) throw new java.io.IOException("Joint KTM invalido");
            }
            for (int i = 0; i < w.length; i++) {
                // Unsigned thousandths, so the range is 0 to 65.535 before the check; 1001 gives
                // 1.001 and is rejected.
                w[i] = Short.toUnsignedInt(b.getShort()) / 1000f;
                if (w[i] > 1f) throw new java.io.IOException("Peso KTM invalido");
            }
            String[] names = new String[bones];
            float[][] heads = new float[bones][3];
            for (int m = 0; m < bones; m++) {
                // Each name is prefixed by a one-byte length, so names are 1 to 255 UTF-8 bytes.
                byte[] name = new byte[Byte.toUnsignedInt(b.get())];
                if (name.length == 0) throw new java.io.IOException("Nombre KTM vacio");
                b.get(name);
                names[m] = new String(name, StandardCharsets.UTF_8);
                // Six floats per bone must all be finite, but only the first three are kept as the
                // bone head.
                for (int i = 0; i < 6; i++) {
                    float value = b.getFloat();
                    if (!Float.isFinite(value)) throw new java.io.IOException("Hueso KTM invalido");
                    if (i < 3) heads[m][i] = value;
                }
            }
            // Requires the buffer to end exactly after the last bone, so the byte size must match
            // the declared counts.
            if (b.hasRemaining()) throw new java.io.IOException("Datos KTM sobrantes");
            return new TitanMesh(p, normals, colors, quads, joints, w, names, heads);
        } catch (java.nio.BufferUnderflowException e) {
            throw new java.io.IOException("Malla KTM truncada", e);
        }
    }

    /**
     * JSON counterpart of readBinary; Gson throws its own unchecked exceptions when a required
     * member is missing or has the wrong type.
     */
    public static TitanMesh parse(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        if (!"kiwy_aot_mesh_v1".equals(root.get("format").getAsString())) {
            throw new IllegalArgumentException("Formato de malla desconocido: " + root.get("format"));
        }

        float[] p = floats(root.getAsJsonArray("vertices"));
        float[] normals = floats(root.getAsJsonArray("normals"));
        int[] rgb = ints(root.getAsJsonArray("colors"));
        // The vertex count comes from the positions array, and colours are read three ints per
        // vertex.
        int n = p.length / 3;
        int[] colors = new int[n];
        for (int i = 0; i < n; i++) {
            // Each channel is clamped into 0..255, e.g. [300, -5, 128] becomes 0xFFFF0080.
            colors[i] = 0xFF000000 | (clamp(rgb[i * 3]) << 16) | (clamp(rgb[i * 3 + 1]) << 8)
                    | clamp(rgb[i * 3 + 2]);
        }

        int[] quads = ints(root.getAsJsonArray("quads"));
        JsonArray bones = root.getAsJsonArray("bones");
        String[] names = new String[bones.size()];
        float[][] heads = new float[bones.size()][];
        for (int i = 0; i < bones.size(); i++) {
            JsonObject bone = bones.get(i).getAsJsonObject();
            names[i] = bone.get("name").getAsString();
            heads[i] = floats(bone.getAsJsonArray("head"));
        }

        int[] joints = ints(root.getAsJsonArray("joints"));
        float[] weights = floats(root.getAsJsonArray("weights"));
        // Normals must match positions in length, and joints and weights need exactly two entries
        // per vertex.
        if (normals.length != p.length || joints.length != n * 2 || weights.length != n * 2) {
            throw new IllegalArgumentException("Malla incoherente: " + n + " vértices");
        }
        for (int q : quads) if (q < 0 || q >= n) {
            throw new IllegalArgumentException("Índice de vértice fuera de rango: " + q);
        }
        return new TitanMesh(p, normals, colors, quads, joints, weights, names, heads);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    /**
     * Converts each element with getAsFloat, which throws for elements that are not numbers.
     */
    private static float[] floats(JsonArray array) {
        float[] out = new float[array.size()];
        int i = 0;
        for (JsonElement e : array) out[i++] = e.getAsFloat();
        return out;
    }

    private static int[] ints(JsonArray array) {
        int[] out = new int[array.size()];
        int i = 0;
        for (JsonElement e : array) out[i++] = e.getAsInt();
        return out;
    }
}
