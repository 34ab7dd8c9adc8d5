package dev.zallavik.aot.odm;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

/**
 * Puntos donde el código común pregunta al cliente sin referenciar clases
 * cliente. El cliente rellena el predicate; el default dice "no ancla a nadie".
 */
public final class OdmClientHooks {
    /** ¿El jugador está anclado? Por defecto siempre false. */
    public static Predicate<Player> anchored = p -> false;

    /**
     * No instances; the class only holds the anchored hook. Until the client replaces it, every
     * player counts as not anchored.
     */
    private OdmClientHooks() {}
}
