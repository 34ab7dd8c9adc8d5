// Stand-in for the game's DragonStrafePlayerPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonStrafePlayerPhase extends AbstractDragonPhaseInstance {
    private static final int FIRE_AT = 5;

    private int fireballCharge;

    public DragonStrafePlayerPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        fireballCharge = 0;
    }

    /** The fireball charge climbs each tick and fires (resets) when full. */
    @Override
    public void doServerTick(ServerLevel level) {
        if (++fireballCharge >= FIRE_AT) {
            fireballCharge = 0;
        }
    }

    @Override
    public EnderDragonPhase<DragonStrafePlayerPhase> getPhase() {
        return EnderDragonPhase.STRAFE_PLAYER;
    }
}
