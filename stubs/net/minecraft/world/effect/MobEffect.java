// Stand-in for the game's MobEffect (plain host stub).
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;
    public MobEffect(String name) {
        this.name = name;
    }

    public boolean is(MobEffect other) {
        return this == other;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
