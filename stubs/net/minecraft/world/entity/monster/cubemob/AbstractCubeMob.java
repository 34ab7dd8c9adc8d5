// Stand-in for the game's AbstractCubeMob (plain host stub).
package net.minecraft.world.entity.monster.cubemob;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public abstract class AbstractCubeMob extends Mob implements Enemy {
    protected AbstractCubeMob(EntityType<? extends AbstractCubeMob> type, Level level) {
        super(type, level);
        this.moveControl = new CubeMobMoveControl(this);
    }

    /** Ticks between two hops. */
    protected int getJumpDelay() {
        // A fixed 20 here; the game's slime picks a random delay of 10 to 29 ticks, and the magma
        // cube a longer one.
        return 20;
    }

    public static class CubeMobMoveControl extends MoveControl {
        private final AbstractCubeMob cube;
        private int jumpDelay;
        private boolean isAggressive;

        public CubeMobMoveControl(AbstractCubeMob cube) {
            super(cube);
            this.cube = cube;
        }

        public void setDirection(float yRot, boolean aggressive) {
            cube.setYRot(yRot);
            this.isAggressive = aggressive;
        }

        /** Counts down to the next hop; an aggressive cube hops three times as often. */
        @Override
        public void tick() {
            if (jumpDelay-- > 0) return;
            jumpDelay = cube.getJumpDelay();
            if (isAggressive) jumpDelay /= 3;
            cube.getJumpControl().jump();
        }
    }
}
