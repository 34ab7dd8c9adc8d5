package dev.zallavik.aot.odm.mixin;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Gives write access to the packet listener's {@code aboveGroundTickCount}. */
@Mixin(ServerGamePacketListenerImpl.class)
public interface ServerFlightAccess {

    /** Sets the number of ticks the player has been counted as above ground. */
    @Accessor("aboveGroundTickCount")
    void kiwy$setAboveGroundTickCount(int ticks);
}
