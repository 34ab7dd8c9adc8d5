// Stand-in for the game's MapColor (plain host stub).
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor COLOR_RED = new MapColor(0x993333);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
