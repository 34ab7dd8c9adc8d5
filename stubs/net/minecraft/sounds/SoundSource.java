// Stand-in for the game's SoundSource (plain host stub).
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    HOSTILE,
    PLAYERS
}
