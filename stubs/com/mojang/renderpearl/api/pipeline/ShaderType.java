// Stand-in for the game's ShaderType (plain host stub).
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

public enum ShaderType {
    VERTEX(".vsh"),
    FRAGMENT(".fsh");

    private final IdConverter idConverter;

    ShaderType(String extension) {
        this.idConverter = new IdConverter("shaders", extension);
    }

    public IdConverter idConverter() {
        return idConverter;
    }

    /** Turns a shader id into the path of its file: namespace:prefix/path + extension. */
    public static final class IdConverter {
        private final String prefix;
        private final String extension;

        IdConverter(String prefix, String extension) {
            this.prefix = prefix;
            this.extension = extension;
        }

        public Identifier idToFile(Identifier id) {
            String text = id.toString();
            int colon = text.indexOf(':');
            String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
            return Identifier.fromNamespaceAndPath(namespace, prefix + "/" + text.substring(colon + 1) + extension);
        }
    }
}
