/*
 * Plays a looping sound that follows an entity. Each tick it copies the entity's position, sets
 * volume to an envelope level times a speed-based volume, and sets pitch from OdmSoundRules by
 * speed. It stops when the entity is removed or dead, or when the client's level is not the
 * entity's level. It also stops once it is unwanted and the envelope reaches zero, so
 * wanted(false) fades it out while dispose cuts it off.
 */
package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.odm.OdmSoundRules;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class OdmLoopSound extends AbstractTickableSoundInstance {
    private final Entity player;
    private final int kind;
    private Vec3 previousPosition;
    private final OdmSoundRules.Envelope envelope = new OdmSoundRules.Envelope();
    private boolean wanted = true;

    OdmLoopSound(Entity player, SoundEvent sound, int kind) {
        super(sound, SoundSource.PLAYERS, RandomSource.create());
        this.player = player;
        this.kind = kind;
        previousPosition = player.position();
        looping = true;
        delay = 0;
        // Starting almost silent lets the envelope fade in; canStartSilent returning true allows
        // starting at this volume.
        volume = 0.001F;
        follow();
    }

    void wanted(boolean value) {
        wanted = value;
    }

    void dispose() {
        stop();
    }

    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.getInstance();
        if (player.isRemoved() || !player.isAlive() || mc.level != player.level()) {
            stop();
            return;
        }
        // The envelope is advanced every tick, rising while wanted and falling otherwise.
        float level = envelope.tick(wanted);
        if (!wanted && level == 0F) {
            stop();
            return;
        }
        // Speed is the larger of velocity and actual distance moved since the last tick, so either
        // one can raise the volume and pitch.
        double speed = Math.max(player.getDeltaMovement().length(), player.position().distanceTo(previousPosition));
        previousPosition = player.position();
        volume = level * OdmSoundRules.volume(kind, speed);
        pitch = OdmSoundRules.pitch(kind, speed);
        follow();
    }

    private void follow() {
        x = player.getX();
        y = player.getY();
        z = player.getZ();
    }
}
