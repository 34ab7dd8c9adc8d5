// Stand-in for the game's ProjectileDeflection (plain host stub).
package net.minecraft.world.entity.projectile;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface ProjectileDeflection {
    ProjectileDeflection NONE = (projectile, deflector, random, power) -> {
    };

    void deflect(Projectile projectile, Entity deflector, RandomSource random, float power);
}
