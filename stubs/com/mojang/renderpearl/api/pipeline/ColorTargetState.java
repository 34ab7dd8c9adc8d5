// Stand-in for the game's ColorTargetState (plain host stub).
package com.mojang.renderpearl.api.pipeline;

public record ColorTargetState(boolean blend) {
}
