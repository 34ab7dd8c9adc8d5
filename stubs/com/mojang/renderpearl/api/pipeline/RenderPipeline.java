// Stand-in for the game's RenderPipeline (plain host stub).
package com.mojang.renderpearl.api.pipeline;

import com.mojang.renderpearl.api.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Identifier location;
    private final Map<ShaderType, Identifier> shaders;
    private final Map<Integer, VertexFormat> vertexBindings;
    private final PrimitiveTopology primitiveTopology;
    private final DepthStencilState depthStencilState;
    private final boolean cull;
    private final PolygonMode polygonMode;
    private final List<ColorTargetState> colorTargetStates;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final ShaderDefines shaderDefines;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.shaders = new EnumMap<>(builder.shaders);
        this.vertexBindings = new HashMap<>(builder.vertexBindings);
        this.primitiveTopology = builder.primitiveTopology;
        this.depthStencilState = builder.depthStencilState;
        this.cull = builder.cull;
        this.polygonMode = builder.polygonMode;
        this.colorTargetStates = new ArrayList<>(builder.colorTargetStates.values());
        this.bindGroupLayouts = List.copyOf(builder.bindGroupLayouts);
        this.shaderDefines = new ShaderDefines(Map.copyOf(builder.defineValues), Set.copyOf(builder.defineFlags));
    }

    public static Builder builder() {
        return new Builder();
    }

    public Identifier getLocation() {
        return location;
    }

    public Map<ShaderType, Identifier> getShaders() {
        return shaders;
    }

    public DepthStencilState getDepthStencilState() {
        return depthStencilState;
    }

    public boolean isCull() {
        return cull;
    }

    public PolygonMode getPolygonMode() {
        return polygonMode;
    }

    public List<ColorTargetState> getColorTargetStates() {
        return colorTargetStates;
    }

    public List<BindGroupLayout> getBindGroupLayouts() {
        return bindGroupLayouts;
    }

    public ShaderDefines getShaderDefines() {
        return shaderDefines;
    }

    public static class Builder {
        private Identifier location;
        private final Map<ShaderType, Identifier> shaders = new EnumMap<>(ShaderType.class);
        private final Map<Integer, VertexFormat> vertexBindings = new HashMap<>();
        private PrimitiveTopology primitiveTopology = PrimitiveTopology.TRIANGLES;
        private DepthStencilState depthStencilState;
        private boolean cull = true;
        private PolygonMode polygonMode = PolygonMode.FILL;
        private final Map<Integer, ColorTargetState> colorTargetStates = new TreeMap<>();
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private final Map<String, String> defineValues = new LinkedHashMap<>();
        private final Set<String> defineFlags = new LinkedHashSet<>();

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(Identifier shader) {
            shaders.put(ShaderType.VERTEX, shader);
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            shaders.put(ShaderType.FRAGMENT, shader);
            return this;
        }

        public Builder withVertexBinding(int slot, VertexFormat format) {
            vertexBindings.put(slot, format);
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.primitiveTopology = topology;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withPolygonMode(PolygonMode mode) {
            this.polygonMode = mode;
            return this;
        }

        public Builder withColorTargetState(int index, ColorTargetState state) {
            colorTargetStates.put(index, state);
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withShaderDefine(String flag) {
            defineFlags.add(flag);
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            defineValues.put(name, Float.toString(value));
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(this);
        }
    }
}
