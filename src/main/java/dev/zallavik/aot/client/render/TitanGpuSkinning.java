/*
 * Draws titan meshes with bone skinning done in a custom vertex shader, with CPU skinning used
 * when this path is off or fails. init registers a reload listener and a feature-renderer factory
 * that stores each created instance in the static active field, which the static methods read.
 * available compiles, once, a pipeline that copies the vanilla RenderType's state but swaps in the
 * skinning vertex shader and adds a TitanSkin uniform. submit then queues Submit records,
 * prepareGroup uploads each mesh once and packs per-draw uniforms, and executeGroup binds them and
 * issues indexed draws. A resource reload frees buffers and the pipeline so the next available
 * call rebuilds them.
 */
package dev.zallavik.aot.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.BindGroupLayout;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.IndexType;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.mojang.renderpearl.api.pipeline.ShaderSource;
import com.mojang.renderpearl.api.pipeline.ShaderType;
import com.mojang.renderpearl.api.pipeline.UniformType;
import com.mojang.renderpearl.api.vertex.VertexFormat;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.client.PerfStats;
import dev.zallavik.aot.geometry.TitanMesh;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.FeatureRendererRegistry;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.BatchableSubmit;
import net.minecraft.client.renderer.oit.OitStage;
import net.minecraft.client.renderer.rendertype.PreparedRenderType;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.lwjgl.system.MemoryUtil;

/** Renders titan meshes through one pipeline that applies bone-index weights on the GPU. */
public final class TitanGpuSkinning implements FeatureRenderer<TitanGpuSkinning.Submit> {
    /**
     * submit rejects bone arrays longer than MAX_BONES * 16 = 512 floats, which is one 4x4 matrix
     * per bone.
     */
    private static final int MAX_BONES = 32;
    /**
     * Uniform block size is 32 bones * 16 floats * 4 bytes = 2048, plus the pose and normal
     * matrices at 64 bytes each = 2176, plus four ints = 2192. This matches what prepareGroup
     * writes.
     */
    private static final int UNIFORM_BYTES = 2192;
    private static final FeatureRendererType<Submit> TYPE = FeatureRendererType.create("KiwyTitanSkin");
    /**
     * Attribute order and widths must match upload's writes: 12 + 4 + 12 + 8 + 8 = 44 bytes per
     * vertex.
     */
    private static final VertexFormat FORMAT = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT)
            .addAttribute("Color", GpuFormat.RGBA8_UNORM)
            .addAttribute("Normal", GpuFormat.RGB32_FLOAT)
            .addAttribute("Joints", GpuFormat.RG32_SINT)
            .addAttribute("Weights", GpuFormat.RG32_FLOAT)
            .build();
    /**
     * Set by the factory registered in init and cleared in close. While it is null, the static
     * methods report CPU skinning and zero uploads.
     */
    private static TitanGpuSkinning active;

    /**
     * Keys are compared by identity, so each TitanMesh instance gets one uploaded copy until
     * reset, even when two instances hold equal data.
     */
    private final Map<TitanMesh, MeshBuffers> meshes = new IdentityHashMap<>();
    private CompiledRenderPipeline compiled;
    /**
     * Once set, available keeps returning false until a resource reload runs reset.
     */
    private boolean failed;
    /**
     * Counts meshes uploaded since the last reset.
     */
    private int uploads;

    public static void init() {
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(KiwyAot.id("titan_skin"),
                new SimpleReloadListener<Void>() {
                    @Override
                    protected Void prepare(PreparableReloadListener.SharedState store) {
                        return null;
                    }

                    @Override
                    protected void apply(Void prepared, PreparableReloadListener.SharedState store) {
                        // Runs after each client resource reload, so shaders and meshes are
                        // rebuilt from the new resources on next use.
                        if (active != null) active.reset();
                    }
                });
        // Each instance the registry creates replaces active.
        FeatureRendererRegistry.register(TYPE, () -> { active = new TitanGpuSkinning(); return active; });
    }

    public static int meshUploads() { return active == null ? 0 : active.uploads; }

    public static String mode() {
        // The system property overrides everything; otherwise the mode is gpu only after a
        // successful compile that has not failed since.
        return Boolean.getBoolean("kiwyaot.cpuSkinning") ? "cpu-forced"
                : active != null && active.compiled != null && !active.failed ? "gpu" : "cpu-fallback";
    }

    /** Builds the skinning pipeline from the vanilla RenderType's state on first use; false means CPU skinning. */
    public static boolean available(RenderType vanilla) {
        if (Boolean.getBoolean("kiwyaot.cpuSkinning") || active == null || active.failed) return false;
        // Compilation happens once; later calls just return true until reset clears compiled.
        if (active.compiled == null) {
            try {
                // Fragment shader, depth-stencil, cull, polygon mode, colour targets, bind groups
                // and defines all come from the vanilla pipeline, so only vertex processing
                // differs.
                RenderPipeline base = vanilla.pipeline();
                // The vertex shader id can be replaced through the kiwyaot.skinShader system
                // property.
                RenderPipeline.Builder pipeline = RenderPipeline.builder()
                        .withLocation(KiwyAot.id("pipeline/titan_skin"))
                        .withVertexShader(Identifier.parse(System.getProperty("kiwyaot.skinShader", "kiwy_aot:core/titan_skin")))
                        .withFragmentShader(base.getShaders().get(ShaderType.FRAGMENT))
                        .withVertexBinding(0, FORMAT)
                        .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                        .withDepthStencilState(base.getDepthStencilState())
                        .withCull(base.isCull())
                        .withPolygonMode(base.getPolygonMode());
                for (int i = 0; i < base.getColorTargetStates().size(); i++) {
                    pipeline.withColorTargetState(i, base.getColorTargetStates().get(i));
                }
                base.getBindGroupLayouts().forEach(pipeline::withBindGroupLayout);
                // The extra bind group carries the TitanSkin block that prepareGroup fills per
                // submit.
                pipeline.withBindGroupLayout(BindGroupLayout.builder()
                        .withUniform("TitanSkin", UniformType.UNIFORM_BUFFER).build());
                base.getShaderDefines().flags().forEach(pipeline::withShaderDefine);
                // Valued defines are passed on as floats. A value that is not a number throws, and
                // the catch below then disables GPU skinning.
                base.getShaderDefines().values().forEach((key, value) ->
                        pipeline.withShaderDefine(key, Float.parseFloat(value)));

                RenderPipeline built = pipeline.build();
                ResourceManager resources = Minecraft.getInstance().getResourceManager();
                // try-with-resources closes the source after compiling, which closes every include
                // gathered when it was created.
                try (ShaderSource sources = new ShaderSource() {
                    private final Map<Identifier, ShaderSource.CachedIncludeSource> includes =
                            ShaderManager.listAllIncludes(resources);

                    @Override
                    public String getShader(Identifier id, ShaderType type) {
                        try (BufferedReader reader = resources.getResourceOrThrow(type.idConverter()
                                .idToFile(id)).openAsReader()) {
                            StringBuilder text = new StringBuilder();
                            char[] chunk = new char[4096];
                            // Reads the whole shader file in 4096-char chunks until end of stream.
                            for (int read; (read = reader.read(chunk)) >= 0; ) text.append(chunk, 0, read);
                            return text.toString();
                        } catch (IOException e) {
                            // A missing or unreadable shader becomes an unchecked exception, which
                            // the outer catch turns into the CPU fallback.
                            throw new IllegalStateException("Shader " + id, e);
                        }
                    }

                    @Override
                    public ShaderSource.CachedIncludeSource getInclude(Identifier id) {
                        return includes.get(id);
                    }

                    @Override
                    public void close() {
                        includes.values().forEach(ShaderSource.CachedIncludeSource::close);
                    }
                }) {
                    // Runnable::run runs the compile work on the calling thread and join blocks
                    // until it ends, so the pipeline is ready before true is returned.
                    active.compiled = RenderSystem.getDevice()
                            .compilePipeline(built, sources, Runnable::run).join().finishCompile();
                    if (active.compiled == null) throw new IllegalStateException("Shader compiler returned null");
                }
                System.out.println("[kiwy_aot] GPU skinning ready");
            } catch (Exception e) {
                // Any failure is sticky: failed stays true until reset.
                active.failed = true;
                System.err.println("[kiwy_aot] GPU skinning unavailable; using CPU: " + e);
                return false;
            }
        }
        return true;
    }

    public static boolean submit(
            SubmitNodeCollector nodes, RenderType vanilla, TitanMesh mesh, float[] bones,
            PoseStack.Pose pose, int light
    ) {
        // Returning false tells the caller to draw this mesh another way. That happens when order
        // 0 is not a SubmitNodeCollection or the bone array exceeds the uniform's 512 floats.
        if (!(nodes.order(0) instanceof SubmitNodeCollection collection) || bones.length > MAX_BONES * 16)
            return false;
        // Pose and normal are copied into new matrices, so later PoseStack changes cannot alter
        // them. bones is stored by reference and read in prepareGroup. Every submit goes to the
        // solid queue.
        collection.solid.submit(new Submit(mesh, bones, new Matrix4f(pose.pose()),
                new Matrix4f().set(pose.normal()), light, vanilla));
        return true;
    }

    /**
     * Owns both GPU buffers, and close frees them together.
     */
    private record MeshBuffers(GpuBuffer vertices, GpuBuffer indices, int indexCount)
            implements AutoCloseable {
        @Override
        public void close() {
            vertices.close();
            indices.close();
        }
    }

    static final class Submit implements BatchableSubmit {
        final TitanMesh mesh;
        final float[] bones;
        final Matrix4f pose;
        final Matrix4f normal;
        final int light;
        final RenderType vanilla;
        /**
         * uniform and prepared are filled by prepareGroup and read by executeGroup.
         */
        GpuBufferSlice uniform;
        PreparedRenderType prepared;

        Submit(TitanMesh mesh, float[] bones, Matrix4f pose, Matrix4f normal, int light,
               RenderType vanilla) {
            this.mesh = mesh;
            this.bones = bones;
            this.pose = pose;
            this.normal = normal;
            this.light = light;
            this.vanilla = vanilla;
        }

        @Override
        public FeatureRendererType<Submit> featureType() { return TYPE; }

        /**
         * Returning the same key for every submit puts all titan submits in one group.
         */
        @Override
        public Object batchKey() { return TYPE; }
    }

    private MeshBuffers upload(TitanMesh mesh) {
        // Staging memory is off-heap and uninitialised; flip later sets the limit to the bytes
        // actually written.
        ByteBuffer vertices = MemoryUtil.memAlloc(mesh.vertexCount() * FORMAT.getVertexSize());
        ByteBuffer indices = MemoryUtil.memAlloc(mesh.quadCount() * 6 * Integer.BYTES);
        GpuBuffer vertexBuffer = null;
        try {
            for (int v = 0; v < mesh.vertexCount(); v++) {
                for (int a = 0; a < 3; a++) vertices.putFloat(mesh.positions[v * 3 + a]);
                int color = mesh.colors[v];
                // The colour int is read as ARGB and stored in R, G, B, A byte order for the
                // RGBA8_UNORM attribute.
                vertices.put((byte) (color >> 16)).put((byte) (color >> 8)).put((byte) color)
                        .put((byte) (color >> 24));
                for (int a = 0; a < 3; a++) vertices.putFloat(mesh.normals[v * 3 + a]);
                // Each vertex has two joint indices and two weights, matching the RG32 attributes.
                vertices.putInt(mesh.joints[v * 2]).putInt(mesh.joints[v * 2 + 1]);
                vertices.putFloat(mesh.weights[v * 2]).putFloat(mesh.weights[v * 2 + 1]);
            }
            for (int q = 0; q < mesh.quads.length; q += 4)
                for (int k : new int[]{0, 1, 2, 2, 3, 0}) indices.putInt(mesh.quads[q + k]);
            vertices.flip();
            indices.flip();
            GpuDevice device = RenderSystem.getDevice();
            // usage flags: 32 = vertex buffer, 64 = index buffer
            vertexBuffer = device.createBuffer(() -> "Kiwy titan static vertices", 32, vertices);
            MeshBuffers result = new MeshBuffers(vertexBuffer,
                    device.createBuffer(() -> "Kiwy titan static indices", 64, indices),
                    mesh.quadCount() * 6);
            uploads++;
            return result;
        } catch (RuntimeException e) {
            // If creating the index buffer throws, the vertex buffer already created is closed
            // before rethrowing.
            if (vertexBuffer != null) vertexBuffer.close();
            throw e;
        } finally {
            // Staging memory is freed whether or not the upload succeeded.
            MemoryUtil.memFree(vertices);
            MemoryUtil.memFree(indices);
        }
    }

    @Override
    public void prepareGroup(FeatureFrameContext context, List<Submit> group, boolean translucent) {
        long start = System.nanoTime();
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // calloc zeroes the buffer once, and clear() below resets only position and limit, not the
        // bytes.
        ByteBuffer data = MemoryUtil.memCalloc(UNIFORM_BYTES);
        try {
            for (Submit submit : group) {
                // Uploads a mesh the first time any submit uses it, and executeGroup relies on
                // this entry existing.
                meshes.computeIfAbsent(submit.mesh, this::upload);
                data.clear();
                for (float bone : submit.bones) data.putFloat(bone);
                // Bone matrices take the first 2048 bytes whatever the submit's bone count, so the
                // pose always starts at the same offset.
                data.position(MAX_BONES * 16 * Float.BYTES);
                // JOML's get(index, buffer) writes at an absolute index without moving the
                // position, so the position is advanced by hand afterwards.
                submit.pose.get(data.position(), data);
                data.position(data.position() + 16 * Float.BYTES);
                submit.normal.get(data.position(), data);
                data.position(data.position() + 16 * Float.BYTES);
                // Light is split into its low and high 16 bits; for example, 0x00F000F0 gives 240
                // and 240.
                data.putInt(submit.light & 65535).putInt(submit.light >>> 16).putInt(0).putInt(10);
                data.flip();
                submit.uniform = encoder.transientMemory().uploadGpu(data, 256L, 128);
                // Preparing the vanilla render type supplies the transforms and textures that
                // executeGroup binds.
                submit.prepared = submit.vanilla.prepare();
            }
            // All uniform uploads for the group go out in one encoder submission.
            encoder.submit();
        } finally {
            MemoryUtil.memFree(data);
        }
        PerfStats.recordEmit(0, System.nanoTime() - start);
    }

    @Override
    public void executeGroup(FeatureFrameContext context, OitStage stage, RenderPass pass, int groupIndex,
                             List<Submit> group, boolean translucent) {
        long start = System.nanoTime();
        // Pipeline and default uniforms are bound once per group; everything else is bound per
        // submit.
        pass.setPipeline(compiled);
        RenderSystem.bindDefaultUniforms(pass);
        for (Submit submit : group) {
            pass.setUniform("DynamicTransforms", submit.prepared.dynamicTransforms());
            pass.setUniform("TitanSkin", submit.uniform);
            for (PreparedRenderType.Texture texture : submit.prepared.textures()) {
                pass.setUniform(texture.name(), texture.textureView(), texture.sampler());
            }
            // Present because prepareGroup ran for this same group first.
            MeshBuffers buffers = meshes.get(submit.mesh);
            pass.setVertexBuffer(0, buffers.vertices.slice());
            pass.setIndexBuffer(buffers.indices, IndexType.INT);
            // Draws indexCount indices as one instance from the start of both buffers.
            pass.drawIndexed(buffers.indexCount, 1, 0, 0, 0);
        }
        PerfStats.recordEmit(0, System.nanoTime() - start);
    }

    private void reset() {
        // Closes every GPU buffer and the pipeline and clears failed, so the next available call
        // compiles again and meshes are uploaded anew.
        meshes.values().forEach(MeshBuffers::close);
        meshes.clear();
        if (compiled != null) compiled.close();
        compiled = null;
        failed = false;
        uploads = 0;
    }

    @Override
    public void close() {
        reset();
        // Clears active only if it still points here, so a newer instance stays registered.
        if (active == this) active = null;
    }
}
