// Stand-in for the game's FeatureFlagSet (plain host stub).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
