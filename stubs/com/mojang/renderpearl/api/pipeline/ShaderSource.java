// Stand-in for the game's ShaderSource (plain host stub).
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

public interface ShaderSource extends AutoCloseable {
    String getShader(Identifier id, ShaderType type);

    ShaderSource.CachedIncludeSource getInclude(Identifier id);

    @Override
    void close();

    public static class CachedIncludeSource implements AutoCloseable {
        private String text;

        public CachedIncludeSource(String text) {
            this.text = text;
        }

        public String text() {
            return text;
        }

        @Override
        public void close() {
            text = null;
        }
    }
}
