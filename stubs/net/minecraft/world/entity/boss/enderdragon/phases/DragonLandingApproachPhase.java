// Stand-in for the game's DragonLandingApproachPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

/** Flies to 10 blocks over the fight's origin, then lands. */
public class DragonLandingApproachPhase extends AbstractDragonPhaseInstance {
    public DragonLandingApproachPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void doServerTick(ServerLevel level) {
        // This phase flies straight at the point, unlike the game, which steers the dragon along a
        // path found over the island.
        Vec3 over = overOrigin(level, 10.0);
        if (dragon.position().distanceTo(over) < 1.0E-3) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING);
        } else {
            flyTo(over, 1.0);
        }
    }

    @Override
    public EnderDragonPhase<DragonLandingApproachPhase> getPhase() {
        return EnderDragonPhase.LANDING_APPROACH;
    }
}
