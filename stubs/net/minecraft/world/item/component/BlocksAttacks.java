// Stand-in for the game's BlocksAttacks (plain host stub).
package net.minecraft.world.item.component;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only the data; the game's record also works out blocked damage and shield wear.
 */
public record BlocksAttacks(float blockDelaySeconds, float disableCooldownScale,
        List<DamageReduction> damageReductions, ItemDamageFunction itemDamage,
        Optional<TagKey<DamageType>> bypassedBy, Optional<Holder<SoundEvent>> blockSound,
        Optional<Holder<SoundEvent>> disableSound) {

    public record ItemDamageFunction(float threshold, float base, float factor) {
    }

    public record DamageReduction(float horizontalBlockingAngle, Optional<TagKey<DamageType>> type,
            float base, float factor) {
    }
}
