// Stand-in for the game's DragonTakeoffPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

/** Climbs straight up, half a block a tick, to 20 blocks over the ground, then circles again. */
public class DragonTakeoffPhase extends AbstractDragonPhaseInstance {
    private static final double HEIGHT = 20.0;

    private int climbTicks;

    public DragonTakeoffPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        climbTicks = 0;
    }

    @Override
    public void doServerTick(ServerLevel level) {
        if (++climbTicks * 0.5 >= HEIGHT) {
            dragon.setDeltaMovement(Vec3.ZERO);
            dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        } else {
            dragon.setDeltaMovement(new Vec3(0.0, 0.5, 0.0));
        }
    }

    @Override
    public EnderDragonPhase<DragonTakeoffPhase> getPhase() {
        return EnderDragonPhase.TAKEOFF;
    }
}
