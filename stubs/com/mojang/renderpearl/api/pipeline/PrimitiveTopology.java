// Stand-in for the game's PrimitiveTopology (plain host stub).
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    TRIANGLES
}
