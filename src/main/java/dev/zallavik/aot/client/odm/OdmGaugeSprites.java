/*
 * Pixel rectangles inside the 142×39 gauge atlas that OdmGauges draws from. Each sprite has an
 * atlas position and size (X, Y, W, H) and a FILL rectangle. The FILL rectangle is an offset from
 * where the sprite is drawn on screen, not an atlas position, and marks where the gauge paints its
 * remaining-amount bar. OdmGauges turns the atlas rectangles into texture fractions by dividing by
 * ATLAS_WIDTH and ATLAS_HEIGHT.
 */
package dev.zallavik.aot.client.odm;

import net.minecraft.resources.Identifier;

/** Bitmap atlas rectangles for the blade and gas HUD. */
public final class OdmGaugeSprites {
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("kiwy_aot", "textures/gui/odm_gauges.png");
    /**
     * Must match the real pixel size of the png, because every UV is this rectangle divided by
     * these values; a wrong size samples the wrong region.
     */
    public static final int ATLAS_WIDTH = 142;
    public static final int ATLAS_HEIGHT = 39;

    public static final int BLADE_BAR_X = 2;
    public static final int BLADE_BAR_Y = 2;
    public static final int BLADE_BAR_W = 68;
    public static final int BLADE_BAR_H = 9;
    /**
     * The blade fill is painted 14 px right and 3 px down from the sprite's on-screen corner,
     * inside the frame.
     */
    public static final int BLADE_BAR_FILL_X = 14;
    public static final int BLADE_BAR_FILL_Y = 3;
    /**
     * drawBlade scales this width by remaining/50, so each remaining use is worth one pixel.
     */
    public static final int BLADE_BAR_FILL_W = 50;
    public static final int BLADE_BAR_FILL_H = 2;
    public static final int BLADE_SEGMENTED_X = 72;
    public static final int BLADE_SEGMENTED_Y = 2;
    public static final int BLADE_SEGMENTED_W = 68;
    public static final int BLADE_SEGMENTED_H = 9;
    public static final int BLADE_SEGMENTED_FILL_X = 0;
    public static final int BLADE_SEGMENTED_FILL_Y = 0;
    public static final int BLADE_SEGMENTED_FILL_W = 0;
    public static final int BLADE_SEGMENTED_FILL_H = 0;
    /**
     * Used instead of the bar when the grip has no blade or its blade has no uses left; it is
     * drawn with BLADE_BAR_H as its height.
     */
    public static final int BLADE_BROKEN_X = 2;
    public static final int BLADE_BROKEN_Y = 13;
    public static final int BLADE_BROKEN_W = 43;
    public static final int BLADE_BROKEN_H = 9;
    public static final int BLADE_BROKEN_FILL_X = 0;
    public static final int BLADE_BROKEN_FILL_Y = 0;
    public static final int BLADE_BROKEN_FILL_W = 0;
    public static final int BLADE_BROKEN_FILL_H = 0;
    /**
     * Atlas rectangle for one reserve-blade icon.
     */
    public static final int BLADE_RESERVE_X = 47;
    public static final int BLADE_RESERVE_Y = 16;
    public static final int BLADE_RESERVE_W = 14;
    public static final int BLADE_RESERVE_H = 3;
    public static final int BLADE_RESERVE_FILL_X = 0;
    public static final int BLADE_RESERVE_FILL_Y = 0;
    public static final int BLADE_RESERVE_FILL_W = 0;
    public static final int BLADE_RESERVE_FILL_H = 0;

    public static final int GAS_BAR_X = 2;
    public static final int GAS_BAR_Y = 25;
    public static final int GAS_BAR_W = 58;
    public static final int GAS_BAR_H = 11;
    /**
     * The gas fill starts 20 px right and 6 px down from the gas sprite's corner and is at most 34
     * px wide.
     */
    public static final int GAS_BAR_FILL_X = 20;
    public static final int GAS_BAR_FILL_Y = 6;
    public static final int GAS_BAR_FILL_W = 34;
    public static final int GAS_BAR_FILL_H = 2;
    public static final int GAS_CANISTER_X = 62;
    public static final int GAS_CANISTER_Y = 24;
    public static final int GAS_CANISTER_W = 6;
    public static final int GAS_CANISTER_H = 13;
    public static final int GAS_CANISTER_FILL_X = 0;
    public static final int GAS_CANISTER_FILL_Y = 0;
    public static final int GAS_CANISTER_FILL_W = 0;
    public static final int GAS_CANISTER_FILL_H = 0;

    private OdmGaugeSprites() {}
}
