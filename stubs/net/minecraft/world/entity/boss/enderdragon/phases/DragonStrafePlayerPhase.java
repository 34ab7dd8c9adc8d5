// Stand-in for the game's DragonStrafePlayerPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;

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

    /**
     * Flies at a point 10 over the nearest player; the fireball charge climbs while the player is within 40 and in
     * sight and falls back when not. When full the fireball goes off (the charge resets) and the dragon circles again.
     */
    @Override
    public void doServerTick(ServerLevel level) {
        Player target = nearestPlayer(64.0);
        if (target == null) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
            return;
        }
        flyTo(target.position().add(0.0, 10.0, 0.0), 1.0);
        if (dragon.distanceTo(target) > 40.0 || !dragon.hasLineOfSight(target)) {
            if (fireballCharge > 0) fireballCharge--;
        } else if (++fireballCharge >= FIRE_AT) {
            fireballCharge = 0;
            dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        }
    }

    @Override
    public EnderDragonPhase<DragonStrafePlayerPhase> getPhase() {
        return EnderDragonPhase.STRAFE_PLAYER;
    }
}
