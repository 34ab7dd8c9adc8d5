// Stand-in for the game's ServerGamePacketListenerImpl (plain host stub).
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer player;
    /** Ticks the player has spent off the ground without flight; the mod resets it through an accessor. */
    private int aboveGroundTickCount;
    /** Packets sent to the client, oldest first; the host reads and clears it. */
    public final List<Object> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Object packet) {
        sent.add(packet);
    }
}
