// Stand-in for the game's VertexFormat (plain host stub).
package com.mojang.renderpearl.api.vertex;

import com.mojang.renderpearl.api.GpuFormat;

import java.util.LinkedHashMap;
import java.util.Map;

public class VertexFormat {
    private final Map<String, GpuFormat> attributes;
    private final int vertexSize;

    private VertexFormat(Map<String, GpuFormat> attributes) {
        this.attributes = attributes;
        this.vertexSize = attributes.values().stream().mapToInt(GpuFormat::size).sum();
    }

    public static Builder builder(int binding) {
        return new Builder();
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public static class Builder {
        private final Map<String, GpuFormat> attributes = new LinkedHashMap<>();

        public Builder addAttribute(String name, GpuFormat format) {
            attributes.put(name, format);
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(new LinkedHashMap<>(attributes));
        }
    }
}
