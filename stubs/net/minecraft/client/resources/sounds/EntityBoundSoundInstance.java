// Stand-in for the game's EntityBoundSoundInstance (plain host stub).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public class EntityBoundSoundInstance extends AbstractTickableSoundInstance {
    private final Entity entity;

    public EntityBoundSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch,
            Entity entity, long seed) {
        // The seed argument is ignored here, while the game seeds this instance's random from it.
        super(sound, source, RandomSource.create());
        this.volume = volume;
        this.pitch = pitch;
        this.entity = entity;
        follow();
    }

    @Override
    public void tick() {
        if (entity.isRemoved()) {
            stop();
            return;
        }
        follow();
    }

    private void follow() {
        x = entity.getX();
        y = entity.getY();
        z = entity.getZ();
    }
}
