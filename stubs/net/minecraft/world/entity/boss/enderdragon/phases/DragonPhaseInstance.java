// Stand-in for the game's DragonPhaseInstance (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;

public interface DragonPhaseInstance {
    boolean isSitting();

    void begin();

    void end();

    void doServerTick(ServerLevel level);

    EnderDragonPhase<? extends DragonPhaseInstance> getPhase();
}
