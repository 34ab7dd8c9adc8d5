// Stand-in for the game's GpuFormat (plain host stub).
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGB32_FLOAT(12),
    RGBA8_UNORM(4),
    RG32_SINT(8),
    RG32_FLOAT(8);

    private final int size;

    GpuFormat(int size) {
        this.size = size;
    }

    public int size() {
        return size;
    }
}
