// Stand-in for the game's DragonLandingPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

/** Flies down onto the ground over the fight's origin, a block a tick at most, and sits there. */
public class DragonLandingPhase extends AbstractDragonPhaseInstance {
    public DragonLandingPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void doServerTick(ServerLevel level) {
        Vec3 ground = overOrigin(level, 0.0);
        if (dragon.position().distanceTo(ground) < 1.0E-3) {
            dragon.setDeltaMovement(Vec3.ZERO);
            dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_SCANNING);
        } else {
            flyTo(ground, 1.0);
        }
    }

    @Override
    public EnderDragonPhase<DragonLandingPhase> getPhase() {
        return EnderDragonPhase.LANDING;
    }
}
