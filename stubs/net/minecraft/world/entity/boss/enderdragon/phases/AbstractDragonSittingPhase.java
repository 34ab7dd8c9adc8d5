// Stand-in for the game's AbstractDragonSittingPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/**
 * The game's sitting phases also make arrows do no harm to the dragon; this stub has no such
 * handling.
 */
public abstract class AbstractDragonSittingPhase extends AbstractDragonPhaseInstance {
    public AbstractDragonSittingPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public boolean isSitting() {
        return true;
    }
}
