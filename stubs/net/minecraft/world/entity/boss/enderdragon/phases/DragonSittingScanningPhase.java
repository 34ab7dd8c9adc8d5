// Stand-in for the game's DragonSittingScanningPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/** Sits and looks round: from 20 ticks on it attacks a player within 20 blocks; after 100 ticks with none it takes off. */
public class DragonSittingScanningPhase extends AbstractDragonSittingPhase {
    private int scanningTicks;

    public DragonSittingScanningPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        scanningTicks = 0;
    }

    @Override
    public void doServerTick(ServerLevel level) {
        if (++scanningTicks >= 20 && nearestPlayer(20.0) != null) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_ATTACKING);
        } else if (scanningTicks >= 100) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.TAKEOFF);
        }
    }

    @Override
    public EnderDragonPhase<DragonSittingScanningPhase> getPhase() {
        return EnderDragonPhase.SITTING_SCANNING;
    }
}
