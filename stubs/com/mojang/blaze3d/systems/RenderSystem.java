// Stand-in for the game's RenderSystem (plain host stub).
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;

public class RenderSystem {
    private static GpuDevice device;

    public static GpuDevice getDevice() {
        return device;
    }

    public static void bindDefaultUniforms(RenderPass pass) {
    }
}
