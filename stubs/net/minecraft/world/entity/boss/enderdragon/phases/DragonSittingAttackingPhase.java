// Stand-in for the game's DragonSittingAttackingPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonSittingAttackingPhase extends AbstractDragonSittingPhase {
    private static final int DURATION = 40;

    private int attackingTicks;

    public DragonSittingAttackingPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        attackingTicks = 0;
    }

    /** Counts the sitting attack; when it is over the dragon goes back to scanning. */
    @Override
    public void doServerTick(ServerLevel level) {
        if (++attackingTicks >= DURATION) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_SCANNING);
        }
    }

    @Override
    public EnderDragonPhase<DragonSittingAttackingPhase> getPhase() {
        return EnderDragonPhase.SITTING_ATTACKING;
    }
}
