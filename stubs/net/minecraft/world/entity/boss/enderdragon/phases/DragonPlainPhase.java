// Stand-in for the game's dying dragon phase, which carries no state here (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonPlainPhase extends AbstractDragonPhaseInstance {
    private final EnderDragonPhase<DragonPlainPhase> phase;
    private final boolean sitting;

    public DragonPlainPhase(EnderDragon dragon, EnderDragonPhase<DragonPlainPhase> phase, boolean sitting) {
        super(dragon);
        this.phase = phase;
        this.sitting = sitting;
    }

    @Override
    public boolean isSitting() {
        return sitting;
    }

    @Override
    public EnderDragonPhase<DragonPlainPhase> getPhase() {
        return phase;
    }
}
