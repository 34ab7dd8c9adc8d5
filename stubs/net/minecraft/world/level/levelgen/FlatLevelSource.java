// Stand-in for the game's FlatLevelSource (plain host stub): the flat worlds' generator; its terrain is the level's own.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
}
