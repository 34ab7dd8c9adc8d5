// Stand-in for the game's EnderDragonFight (plain host stub).
package net.minecraft.world.level.dimension.end;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.phys.AABB;

public class EnderDragonFight {
    private static final double ARENA_RADIUS = 96.0;

    private final ServerLevel level;
    private final BlockPos origin;

    public EnderDragonFight(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /** The end crystals still standing around the fight's origin. */
    public int aliveCrystals() {
        AABB arena = new AABB(origin.getX() - ARENA_RADIUS, level.getMinY(), origin.getZ() - ARENA_RADIUS,
                origin.getX() + ARENA_RADIUS, level.getMaxY(), origin.getZ() + ARENA_RADIUS);
        // Counts every living crystal within 96 blocks on x and z at any height, whereas the game
        // counts only crystals on the pillars.
        return level.getEntitiesOfClass(EndCrystal.class, arena, Entity::isAlive).size();
    }
}
