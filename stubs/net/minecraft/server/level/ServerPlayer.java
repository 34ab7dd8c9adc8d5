// Stand-in for the game's ServerPlayer (plain host stub).
package net.minecraft.server.level;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.GameProfile;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

/** The server's copy of a joined player; its client moves it, so it does not travel by itself. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private Vec3 knownMovement = Vec3.ZERO;
    private Vec3 lastPosition;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public Vec3 getKnownMovement() {
        return knownMovement;
    }

    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        if (lastPosition != null) knownMovement = position().subtract(lastPosition);
        lastPosition = position();
    }

    @Override
    protected void travel(Vec3 input) {
    }

    /** A teleport on the server moves the player's client too. */
    @Override
    public void teleportTo(double x, double y, double z) {
        super.teleportTo(x, y, z);
        connection.send(new ClientboundPlayerPositionPacket(position()));
    }

    @Override
    public void sendOverlayMessage(Component message) {
        // In this stub, the message is printed to standard output instead of being sent to the
        // client as a system chat packet, as the game does.
        System.out.println("[overlay] " + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName()));
        return OptionalInt.of(containerCounter);
    }

    /**
     * Takes over from the player it replaces on respawn: the game mode always; the inventory and
     * experience when it comes back alive or keepInventory is on.
     */
    public void restoreFrom(ServerPlayer old, boolean alive) {
        getAbilities().instabuild = old.getAbilities().instabuild;
        getAbilities().mayfly = old.getAbilities().mayfly;
        getAbilities().invulnerable = old.getAbilities().invulnerable;
        getAbilities().mayBuild = old.getAbilities().mayBuild;
        setSpectator(old.isSpectator());
        // The ender chest contents, which the game always carries over on respawn, are not copied
        // in this stub.
        if (alive || level().getGameRules().get(GameRules.KEEP_INVENTORY)) {
            for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
                getInventory().setItem(slot, old.getInventory().getItem(slot));
            }
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
    }

    /** Closes the open menu here and on the client. */
    public void closeContainer() {
        connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
