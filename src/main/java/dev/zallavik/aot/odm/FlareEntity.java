package dev.zallavik.aot.odm;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A signal flare shot into the sky. It climbs for {@link #RISE_TICKS}, bursts,
 * then drifts down slowly, leaving a trail of coloured smoke whose hue comes
 * from the cartridge it was fired with. It stops when it would enter a
 * non-air block and is removed after {@link #LIFE_TICKS}.
 */
public class FlareEntity extends Entity {
    /** Ticks of powered climb before the burst. */
    public static final int RISE_TICKS = 50;
    /**
     * Counted from spawn, so it includes the RISE_TICKS climb.
     */
    public static final int LIFE_TICKS = 300;
    /** A trail point is recorded every few ticks. */
    public static final int TRAIL_EVERY = 3;
    /** Cap on recorded trail points. */
    public static final int TRAIL_MAX = 40;

    private final List<Vec3> trail = new ArrayList<>();
    /**
     * Green by default, the same hue FlareGunItem falls back to.
     */
    private int color = 0x3CB043;
    private int age;

    public FlareEntity(EntityType<? extends FlareEntity> type, Level level) {
        super(type, level);
        // Vanilla collision is off. The single block check in tick is the flare's only collision.
        this.noPhysics = true;
    }

    public FlareEntity(Level level, Vec3 from, Vec3 velocity, int color) {
        this(OdmEntities.FLARE, level);
        setPos(from);
        setDeltaMovement(velocity);
        this.color = color;
    }

    public int color() {
        return color;
    }

    @Override
    public void tick() {
        super.tick();
        // Movement, trail and particles are all driven server-side.
        if (!(level() instanceof ServerLevel world)) {
            return;
        }
        age++;
        Vec3 v = getDeltaMovement();
        if (age < RISE_TICKS) {
            // The climb: 3% drag plus 0.01 lift per tick.
            v = v.scale(0.97).add(0.0, 0.01, 0.0);
        } else {
            // Engine off: drag bleeds the speed and the flare sinks slowly,
            // with a capped fall speed.
            v = new Vec3(v.x * 0.9, Math.max(v.y * 0.9 - 0.004, -0.04), v.z * 0.9);
        }
        Vec3 next = position().add(v);
        // Only the destination block is checked. On a hit the flare freezes in place but keeps
        // smoking until LIFE_TICKS.
        if (!world.getBlockState(BlockPos.containing(next)).isAir()) {
            v = Vec3.ZERO;
            next = position();
        }
        setDeltaMovement(v);
        setPos(next);

        // age starts at 1, so the first point is recorded at age 3. With 40 points every 3 ticks,
        // recording stops after age 120, but the existing points keep puffing each tick.
        if (age % TRAIL_EVERY == 0 && trail.size() < TRAIL_MAX) {
            trail.add(position());
        }
        // The streak: solid colored smoke down the launch column.
        DustParticleOptions smoke = new DustParticleOptions(color, 4.0f);
        for (Vec3 p : trail) {
            // Big puffs sent with force and always-visible set, so the streak
            // shows at any distance.
            world.sendParticles(smoke, true, true, p.x, p.y, p.z, 1, 0.35, 0.35, 0.35, 0.0);
        }
        // …and a puff at the flare itself every tick.
        world.sendParticles(smoke, true, true, getX(), getY(), getZ(), 3, 0.15, 0.15, 0.15, 0.0);

        // Fires exactly once, on the first tick of the drift.
        if (age == RISE_TICKS) {
            // End of the climb: a large smoke bloom, sparks and a blast.
            world.sendParticles(smoke, true, true, getX(), getY(), getZ(), 60, 1.6, 1.2, 1.6, 0.0);
            world.sendParticles(ParticleTypes.FIREWORK, true, true, getX(), getY(), getZ(), 20, 0.3, 0.3, 0.3, 0.12);
            world.playSound(null, getX(), getY(), getZ(), SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 3.0f, 0.8f);
        }
        if (age >= LIFE_TICKS) {
            discard();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Nothing to sync.
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false; // immune: it is a signal, not a weapon
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
