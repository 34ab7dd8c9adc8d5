// Stand-in for the game's EntityRenderState (plain host stub).
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public double distanceToCameraSq;
    public int lightCoords = 0xF000F0;
    public float shadowRadius;
}
