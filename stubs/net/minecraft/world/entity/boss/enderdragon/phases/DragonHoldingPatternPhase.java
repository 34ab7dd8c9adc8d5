// Stand-in for the game's DragonHoldingPatternPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

/**
 * Circles the fight's origin 20 blocks over the ground; every 100 ticks it turns to its next move in turn:
 * strafe the nearest player, charge at them (both only with a player within 64), or come in to land.
 */
public class DragonHoldingPatternPhase extends AbstractDragonPhaseInstance {
    private static final double RADIUS = 20.0;
    private static final double HEIGHT = 20.0;
    private static final double SPEED = 0.8;
    private static final int TURN_TICKS = 100;
    private static final EnderDragonPhase<?>[] MOVES = {
        EnderDragonPhase.STRAFE_PLAYER, EnderDragonPhase.CHARGING_PLAYER, EnderDragonPhase.LANDING_APPROACH};

    private int circleTicks;
    private int moves;

    public DragonHoldingPatternPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        circleTicks = 0;
    }

    @Override
    public void doServerTick(ServerLevel level) {
        Vec3 centre = overOrigin(level, HEIGHT);
        double angle = Math.atan2(dragon.getZ() - centre.z, dragon.getX() - centre.x) + 0.5;
        flyTo(centre.add(RADIUS * Math.cos(angle), 0.0, RADIUS * Math.sin(angle)), SPEED);
        if (++circleTicks < TURN_TICKS) return;
        circleTicks = 0;
        EnderDragonPhase<?> next = MOVES[moves++ % MOVES.length];
        if (next == EnderDragonPhase.LANDING_APPROACH || nearestPlayer(64.0) != null) {
            dragon.getPhaseManager().setPhase(next);
        }
    }

    @Override
    public EnderDragonPhase<DragonHoldingPatternPhase> getPhase() {
        return EnderDragonPhase.HOLDING_PATTERN;
    }
}
