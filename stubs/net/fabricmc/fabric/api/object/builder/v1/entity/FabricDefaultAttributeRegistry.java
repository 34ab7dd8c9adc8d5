// Stand-in for the mod loader's FabricDefaultAttributeRegistry (host API, small working replacement).
package net.fabricmc.fabric.api.object.builder.v1.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

public final class FabricDefaultAttributeRegistry {
    private static final Map<EntityType<?>, AttributeSupplier.Builder> ATTRIBUTES = new HashMap<>();

    private FabricDefaultAttributeRegistry() {
    }

    public static void register(EntityType<? extends LivingEntity> type, AttributeSupplier.Builder builder) {
        ATTRIBUTES.put(type, builder);
    }

    /** The default attributes registered for the type, or null; living entities read theirs from here. */
    public static AttributeSupplier.Builder get(EntityType<?> type) {
        return ATTRIBUTES.get(type);
    }
}
