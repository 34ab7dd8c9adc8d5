// Stand-in for the game's TickableSoundInstance (plain host stub).
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
