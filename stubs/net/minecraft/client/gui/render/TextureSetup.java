// Stand-in for the game's TextureSetup (plain host stub).
package net.minecraft.client.gui.render;

import net.minecraft.resources.Identifier;

public record TextureSetup(Identifier texture) {
    private static final TextureSetup NO_TEXTURE = new TextureSetup(null);

    public static TextureSetup noTexture() {
        return NO_TEXTURE;
    }
}
