// Stand-in for the game's EntityRenderState (plain host stub).
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public static final int NO_OUTLINE = 0;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public double distanceToCameraSq;
    public int lightCoords = 0xF000F0;
    public float shadowRadius;
    public int outlineColor = NO_OUTLINE;
}
