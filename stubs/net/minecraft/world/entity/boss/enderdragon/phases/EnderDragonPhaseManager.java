// Stand-in for the game's EnderDragonPhaseManager (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhaseManager {
    private final EnderDragon dragon;
    private final Map<EnderDragonPhase<?>, DragonPhaseInstance> phases = new HashMap<>();
    private DragonPhaseInstance currentPhase;

    public EnderDragonPhaseManager(EnderDragon dragon) {
        this.dragon = dragon;
        // The manager starts in the holding pattern here, unlike the game, which starts the dragon
        // hovering.
        setPhase(EnderDragonPhase.HOLDING_PATTERN);
    }

    public void setPhase(EnderDragonPhase<?> phase) {
        if (currentPhase != null && phase == currentPhase.getPhase()) return;
        if (currentPhase != null) currentPhase.end();
        currentPhase = getPhase(phase);
        currentPhase.begin();
    }

    public DragonPhaseInstance getCurrentPhase() {
        return currentPhase;
    }

    @SuppressWarnings("unchecked")
    public <T extends DragonPhaseInstance> T getPhase(EnderDragonPhase<T> phase) {
        return (T) phases.computeIfAbsent(phase, p -> p.createInstance(dragon));
    }
}
