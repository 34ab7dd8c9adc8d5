// Stand-in for the mod loader's PlayerLookup (host API, small working replacement).
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
    private static final double TRACKING_RANGE = 128.0;

    private PlayerLookup() {
    }

    /** The players other than {@code entity} itself in its level within tracking range. */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> result = new ArrayList<>();
        if (!(entity.level() instanceof ServerLevel level)) return result;
        for (ServerPlayer player : level.players()) {
            if (player != entity && player.distanceToSqr(entity) <= TRACKING_RANGE * TRACKING_RANGE) result.add(player);
        }
        return result;
    }
}
