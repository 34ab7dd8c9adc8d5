// Stand-in for the game's AbstractDragonPhaseInstance (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractDragonPhaseInstance implements DragonPhaseInstance {
    protected final EnderDragon dragon;

    public AbstractDragonPhaseInstance(EnderDragon dragon) {
        this.dragon = dragon;
    }

    @Override
    public boolean isSitting() {
        return false;
    }

    @Override
    public void begin() {
    }

    @Override
    public void end() {
    }

    @Override
    public void doServerTick(ServerLevel level) {
    }

    /** The nearest living player in survival or adventure within range of the dragon, or null. */
    protected Player nearestPlayer(double range) {
        return dragon.level().getNearestPlayer(dragon.getX(), dragon.getY(), dragon.getZ(), range,
                e -> e instanceof Player p && p.isAlive() && !p.isCreative() && !p.isSpectator());
    }

    /** The point the given height over the ground at the fight's origin. */
    protected Vec3 overOrigin(ServerLevel level, double height) {
        int x = dragon.getFightOrigin().getX(), z = dragon.getFightOrigin().getZ();
        return new Vec3(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + height, z + 0.5);
    }

    /** Sets the dragon flying at the point, at most speed blocks a tick, facing where it goes. */
    protected void flyTo(Vec3 point, double speed) {
        Vec3 to = point.subtract(dragon.position());
        Vec3 step = to.length() <= speed ? to : to.normalize().scale(speed);
        dragon.setDeltaMovement(step);
        if (step.horizontalDistanceSqr() > 1.0E-6) dragon.setYRot((float) Math.toDegrees(Math.atan2(-step.x, step.z)));
    }
}
