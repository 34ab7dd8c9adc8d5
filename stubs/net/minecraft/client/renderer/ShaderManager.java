// Stand-in for the game's ShaderManager (plain host stub).
package net.minecraft.client.renderer;

import com.mojang.renderpearl.api.pipeline.ShaderSource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class ShaderManager {
    /**
     * Ignores the resources and always returns a new empty map, while the game's shader manager
     * reads the shader include files that the resources hold.
     */
    public static Map<Identifier, ShaderSource.CachedIncludeSource> listAllIncludes(ResourceManager resources) {
        return new HashMap<>();
    }
}
