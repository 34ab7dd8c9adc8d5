// Stand-in for the game's PolygonMode (plain host stub).
package com.mojang.renderpearl.api.pipeline;

public enum PolygonMode {
    FILL,
    WIREFRAME
}
