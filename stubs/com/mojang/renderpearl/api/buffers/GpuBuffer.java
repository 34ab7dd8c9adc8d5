// Stand-in for the game's GpuBuffer (plain host stub).
package com.mojang.renderpearl.api.buffers;

public abstract class GpuBuffer implements AutoCloseable {
    private final long size;

    protected GpuBuffer(long size) {
        this.size = size;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0L, size);
    }

    @Override
    public abstract void close();
}
