// Stand-in for the game's ExperienceOrb (plain host stub).
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Experience dropped at a death: falls, drifts to a player within 8 blocks and gives its points to the first it touches. */
public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityTypes.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        this.value = value;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -0.03, 0.0));
        // It drifts toward a player within 8 blocks.
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(8.0))) {
            Vec3 toward = player.position().add(0.0, player.getEyeHeight() / 2.0, 0.0).subtract(position());
            if (player.isSpectator() || toward.length() > 8.0) continue;
            setDeltaMovement(getDeltaMovement().add(toward.normalize().scale(0.1)));
            break;
        }
        applyMovement(getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * 0.98, motion.y * 0.98, motion.z * 0.98);
        if (!(level() instanceof ServerLevel)) return;
        for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
            if (!player.isAlive() || player.isSpectator()) continue;
            player.giveExperiencePoints(value);
            discard();
            return;
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Orbs here ignore all damage, while in the game an orb has health and is removed once
        // damage uses it up.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    /**
     * Unlike the game, the value is not saved, so an orb read back here holds zero.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
