// Stand-in for the game's ArmorMaterials (plain host stub).
package net.minecraft.world.item.equipment;

import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;

public class ArmorMaterials {
    /**
     * Only leggings get defense here; the game's map covers every armor type.
     */
    public static final ArmorMaterial IRON = new ArmorMaterial(15, Map.of(ArmorType.LEGGINGS, 5), 9,
            SoundEvents.ARMOR_EQUIP_IRON, 0.0F, 0.0F,
            TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_iron_armor")),
            ResourceKey.create(EquipmentAssets.ROOT_ID, Identifier.withDefaultNamespace("iron")));
}
