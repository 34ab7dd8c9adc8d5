// Stand-in for the game's GenerationStep (plain host stub).
package net.minecraft.world.level.levelgen;

public class GenerationStep {
    public static enum Decoration {
        TOP_LAYER_MODIFICATION
    }
}
