// Stand-in for the game's DragonLandingPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Flies down onto the ground over the fight's origin, a block a tick at most, and sits there. */
public class DragonLandingPhase extends AbstractDragonPhaseInstance {
    public DragonLandingPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void doServerTick(ServerLevel level) {
        BlockPos origin = dragon.getFightOrigin();
        Vec3 to = new Vec3(origin.getX() + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, origin.getX(), origin.getZ()),
                origin.getZ() + 0.5).subtract(dragon.position());
        if (to.length() <= 1.0) {
            dragon.setDeltaMovement(Vec3.ZERO);
            dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_SCANNING);
        } else {
            dragon.setDeltaMovement(to.normalize());
        }
    }

    @Override
    public EnderDragonPhase<DragonLandingPhase> getPhase() {
        return EnderDragonPhase.LANDING;
    }
}
