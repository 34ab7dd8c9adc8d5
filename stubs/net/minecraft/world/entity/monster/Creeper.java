// Stand-in for the game's Creeper (plain host stub).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.SwellGoal;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;

    private int swellDir = -1;
    private int swell;

    public Creeper(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(2, new SwellGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }

    public int getSwellDir() {
        return swellDir;
    }

    public void setSwellDir(int swellDir) {
        this.swellDir = swellDir;
    }

    /** The fuse swells while the swell direction is positive and shrinks otherwise. */
    @Override
    public void tick() {
        if (isAlive()) {
            // Reaching 30 does nothing here, unlike the game, where a creeper at full swell
            // explodes.
            swell = Math.clamp(swell + swellDir, 0, MAX_SWELL);
        }
        super.tick();
    }
}
