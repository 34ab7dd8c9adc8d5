// Stand-in for the game's OverlayTexture (plain host stub).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates (u in the low half, v in the high half) that leave the colour unchanged. */
    public static final int NO_OVERLAY = 10 << 16;
}
