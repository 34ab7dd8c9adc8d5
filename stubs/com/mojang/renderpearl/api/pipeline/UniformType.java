// Stand-in for the game's UniformType (plain host stub).
package com.mojang.renderpearl.api.pipeline;

public enum UniformType {
    UNIFORM_BUFFER
}
