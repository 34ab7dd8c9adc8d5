/*
 * Pixel rectangles inside the belt HUD atlas, each given as a top-left X and Y with a width and
 * height, shared by a normal and a faded copy of the texture. BeltHud turns them into texture
 * coordinates by dividing by ATLAS_WIDTH and ATLAS_HEIGHT, so those two values must match the
 * image size.
 */
package dev.zallavik.aot.client.odm;

import net.minecraft.resources.Identifier;

/** Coordinates into the bundled 298x158 belt HUD atlas. */
public final class BeltHudSprites {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "kiwy_aot", "textures/gui/belt_hud.png");
    /**
     * BeltHud picks this copy for any alpha below 255 and reads it with the same rectangles as the
     * normal texture.
     */
    public static final Identifier TEXTURE_FADED = Identifier.fromNamespaceAndPath(
            "kiwy_aot", "textures/gui/belt_hud_faded.png");
    public static final int ATLAS_WIDTH = 298;
    public static final int ATLAS_HEIGHT = 158;

    /**
     * The three small hexes are 28x17 and are drawn doubled into BeltFlowerLayout's 56x34 cells.
     */
    public static final int HEX_NORMAL_X = 2, HEX_NORMAL_Y = 27;
    public static final int HEX_NORMAL_W = 28, HEX_NORMAL_H = 17;
    public static final int HEX_SELECTED_X = 32, HEX_SELECTED_Y = 27;
    public static final int HEX_SELECTED_W = 28, HEX_SELECTED_H = 17;
    public static final int HEX_DISABLED_X = 62, HEX_DISABLED_Y = 27;
    public static final int HEX_DISABLED_W = 28, HEX_DISABLED_H = 17;
    public static final int HEX_LARGE_X = 92, HEX_LARGE_Y = 2;
    public static final int HEX_LARGE_W = 113, HEX_LARGE_H = 67;

    public static final int STRAP_0_X = 2, STRAP_0_Y = 71;
    public static final int STRAP_0_W = 36, STRAP_0_H = 37;
    public static final int STRAP_60_X = 40, STRAP_60_Y = 71;
    public static final int STRAP_60_W = 36, STRAP_60_H = 37;
    public static final int STRAP_120_X = 78, STRAP_120_Y = 71;
    public static final int STRAP_120_W = 36, STRAP_120_H = 37;
    /**
     * Unlike the other strap pieces this one is 37 wide and 36 tall.
     */
    public static final int STRAP_90_X = 116, STRAP_90_Y = 71;
    public static final int STRAP_90_W = 37, STRAP_90_H = 36;

    public static final int BAR_LONG_X = 155, BAR_LONG_Y = 80;
    public static final int BAR_LONG_W = 141, BAR_LONG_H = 18;
    public static final int BAR_SHORT_X = 2, BAR_SHORT_Y = 124;
    public static final int BAR_SHORT_W = 87, BAR_SHORT_H = 18;
    public static final int GAS_TANK_X = 91, GAS_TANK_Y = 110;
    public static final int GAS_TANK_W = 18, GAS_TANK_H = 46;
    public static final int ARMOR_ICON_X = 111, ARMOR_ICON_Y = 119;
    public static final int ARMOR_ICON_W = 30, ARMOR_ICON_H = 28;

    private BeltHudSprites() {}
}
