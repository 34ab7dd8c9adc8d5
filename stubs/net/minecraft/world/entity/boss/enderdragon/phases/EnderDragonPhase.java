// Stand-in for the game's EnderDragonPhase (plain host stub).
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.function.BiFunction;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhase<T extends DragonPhaseInstance> {
    public static final EnderDragonPhase<DragonHoldingPatternPhase> HOLDING_PATTERN =
            create("HoldingPattern", (phase, dragon) -> new DragonHoldingPatternPhase(dragon));
    public static final EnderDragonPhase<DragonStrafePlayerPhase> STRAFE_PLAYER =
            create("StrafePlayer", (phase, dragon) -> new DragonStrafePlayerPhase(dragon));
    public static final EnderDragonPhase<DragonLandingApproachPhase> LANDING_APPROACH =
            create("LandingApproach", (phase, dragon) -> new DragonLandingApproachPhase(dragon));
    public static final EnderDragonPhase<DragonLandingPhase> LANDING =
            create("Landing", (phase, dragon) -> new DragonLandingPhase(dragon));
    public static final EnderDragonPhase<DragonTakeoffPhase> TAKEOFF =
            create("Takeoff", (phase, dragon) -> new DragonTakeoffPhase(dragon));
    public static final EnderDragonPhase<DragonSittingScanningPhase> SITTING_SCANNING =
            create("SittingScanning", (phase, dragon) -> new DragonSittingScanningPhase(dragon));
    public static final EnderDragonPhase<DragonSittingAttackingPhase> SITTING_ATTACKING =
            create("SittingAttacking", (phase, dragon) -> new DragonSittingAttackingPhase(dragon));
    public static final EnderDragonPhase<DragonChargePlayerPhase> CHARGING_PLAYER =
            create("ChargingPlayer", (phase, dragon) -> new DragonChargePlayerPhase(dragon));
    /**
     * Dying has no behaviour of its own here, unlike the game's death phase, which moves the
     * dragon as it dies.
     */
    public static final EnderDragonPhase<DragonPlainPhase> DYING = plain("Dying", false);

    private final String name;
    private final BiFunction<EnderDragonPhase<T>, EnderDragon, T> factory;

    /**
     * A phase here carries only a name, unlike the game's, which also numbers each phase for
     * saving and syncing.
     */
    private EnderDragonPhase(String name, BiFunction<EnderDragonPhase<T>, EnderDragon, T> factory) {
        this.name = name;
        this.factory = factory;
    }

    private static <T extends DragonPhaseInstance> EnderDragonPhase<T> create(
            String name, BiFunction<EnderDragonPhase<T>, EnderDragon, T> factory) {
        return new EnderDragonPhase<>(name, factory);
    }

    private static EnderDragonPhase<DragonPlainPhase> plain(String name, boolean sitting) {
        return create(name, (phase, dragon) -> new DragonPlainPhase(dragon, phase, sitting));
    }

    public T createInstance(EnderDragon dragon) {
        return factory.apply(this, dragon);
    }

    @Override
    public String toString() {
        return name;
    }
}
