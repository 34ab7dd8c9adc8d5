// Stand-in for the game's Prediction (plain host stub).
package net.minecraft.util;

public enum Prediction {
    SERVER_ONLY
}
