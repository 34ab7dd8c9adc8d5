// Stand-in for the game's Biome (plain host stub).
package net.minecraft.world.level.biome;

public class Biome {
    private final boolean hasPrecipitation;

    public Biome(boolean hasPrecipitation) {
        this.hasPrecipitation = hasPrecipitation;
    }

    public boolean hasPrecipitation() { return hasPrecipitation; }
}
