// Stand-in for the game's HitResult (plain host stub).
package net.minecraft.world.phys;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type getType();

    public Vec3 getLocation() {
        return location;
    }

    public static enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
