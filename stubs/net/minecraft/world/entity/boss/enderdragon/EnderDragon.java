// Stand-in for the game's EnderDragon (plain host stub).
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonPhaseInstance;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhaseManager;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EnderDragonFight;
import net.minecraft.world.phys.Vec3;

public class EnderDragon extends Mob implements Enemy {
    public final EnderDragonPart head;
    private final EnderDragonPart[] subEntities;
    /** Offsets of the parts from the dragon in its own frame (x right, z forward), same order. */
    private final Vec3[] partOffsets;
    private final EnderDragonPhaseManager phaseManager;
    private EnderDragonFight dragonFight;
    private BlockPos fightOrigin = new BlockPos(0, 0, 0);

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        head = new EnderDragonPart(this, "head", 1.0F, 1.0F);
        subEntities = new EnderDragonPart[] {
                head,
                new EnderDragonPart(this, "neck", 3.0F, 3.0F),
                new EnderDragonPart(this, "body", 5.0F, 3.0F),
                new EnderDragonPart(this, "tail", 2.0F, 2.0F),
                new EnderDragonPart(this, "tail", 2.0F, 2.0F),
                new EnderDragonPart(this, "tail", 2.0F, 2.0F),
                new EnderDragonPart(this, "wing", 4.0F, 2.0F),
                new EnderDragonPart(this, "wing", 4.0F, 2.0F)
        };
        partOffsets = new Vec3[] {
                new Vec3(0.0, 1.0, 6.5), new Vec3(0.0, 1.0, 3.5), new Vec3(0.0, 0.0, 0.0),
                new Vec3(0.0, 0.0, -3.5), new Vec3(0.0, 0.0, -5.5), new Vec3(0.0, 0.0, -7.5),
                new Vec3(4.5, 1.5, 0.0), new Vec3(-4.5, 1.5, 0.0)
        };
        phaseManager = new EnderDragonPhaseManager(this);
        setNoGravity(true);
        noPhysics = true;
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(200.0);
        setHealth(200.0f);
        placeParts();
    }

    public EnderDragonPhaseManager getPhaseManager() {
        return phaseManager;
    }

    public EnderDragonPart[] getSubEntities() {
        return subEntities;
    }

    public EnderDragonFight getDragonFight() {
        return dragonFight;
    }

    public void setDragonFight(EnderDragonFight dragonFight) {
        this.dragonFight = dragonFight;
    }

    public BlockPos getFightOrigin() {
        return fightOrigin;
    }

    public void setFightOrigin(BlockPos fightOrigin) {
        this.fightOrigin = fightOrigin;
    }

    /** Damage that landed on one of the parts. */
    public boolean hurt(ServerLevel level, EnderDragonPart part, DamageSource source, float amount) {
        // Unlike the game, a hit on any part other than the head is not reduced, and the current
        // phase does not adjust the damage first.
        return hurtServer(level, source, amount);
    }

    /** The server runs the current phase each step; the parts then follow the body. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (level() instanceof ServerLevel serverLevel) {
            DragonPhaseInstance phase = phaseManager.getCurrentPhase();
            // Only the phase's server tick runs here; the game's dragon also flies toward the
            // phase's target point and runs client ticks of the phase.
            phase.doServerTick(serverLevel);
        }
        placeParts();
    }

    private void placeParts() {
        Vec3 origin = position();
        float yaw = (float) Math.toRadians(getYRot());
        for (int i = 0; i < subEntities.length; i++) {
            Vec3 at = origin.add(partOffsets[i].yRot(-yaw));
            subEntities[i].setPos(at.x, at.y, at.z);
        }
    }
}
