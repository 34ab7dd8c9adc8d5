// Stand-in for the game's DragonChargePlayerPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;

/** Flies fast straight at the nearest player; within 8 blocks of them, or after 100 ticks, it circles again. */
public class DragonChargePlayerPhase extends AbstractDragonPhaseInstance {
    private static final int MAX_TICKS = 100;

    private int chargeTicks;

    public DragonChargePlayerPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        chargeTicks = 0;
    }

    @Override
    public void doServerTick(ServerLevel level) {
        Player target = nearestPlayer(64.0);
        if (target == null || dragon.distanceTo(target) <= 8.0 || ++chargeTicks >= MAX_TICKS) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        } else {
            flyTo(target.position(), 1.5);
        }
    }

    @Override
    public EnderDragonPhase<DragonChargePlayerPhase> getPhase() {
        return EnderDragonPhase.CHARGING_PLAYER;
    }
}
