// Stand-in for the game's GpuBufferSlice (plain host stub).
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
