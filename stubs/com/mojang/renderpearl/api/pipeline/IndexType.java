// Stand-in for the game's IndexType (plain host stub).
package com.mojang.renderpearl.api.pipeline;

public enum IndexType {
    SHORT,
    INT
}
