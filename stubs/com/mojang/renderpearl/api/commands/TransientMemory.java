// Stand-in for the game's TransientMemory (plain host stub).
package com.mojang.renderpearl.api.commands;

import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;

public interface TransientMemory {
    GpuBufferSlice uploadGpu(ByteBuffer data, long alignment, int usage);
}
