// Stand-in for the game's DragonSittingAttackingPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonSittingAttackingPhase extends AbstractDragonSittingPhase {
    /** The roar, the pause before the flame, and the flame. */
    private static final int DURATION = 40 + 10 + 20;

    private int attackingTicks;

    public DragonSittingAttackingPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        attackingTicks = 0;
    }

    /** Counts the sitting attack; when it is over the dragon takes off. */
    @Override
    public void doServerTick(ServerLevel level) {
        if (++attackingTicks >= DURATION) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.TAKEOFF);
        }
    }

    @Override
    public EnderDragonPhase<DragonSittingAttackingPhase> getPhase() {
        return EnderDragonPhase.SITTING_ATTACKING;
    }
}
