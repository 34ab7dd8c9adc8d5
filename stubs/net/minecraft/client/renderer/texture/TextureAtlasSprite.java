// Stand-in for the game's TextureAtlasSprite (plain host stub).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier contents) {
}
