// Stand-in for the game's DamageSources (plain host stub).
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources the game's entities deal and take. */
public class DamageSources {
    private final DamageType generic = new DamageType("generic", Set.of());
    private final DamageType genericKill = new DamageType("genericKill", Set.of(DamageTypeTags.BYPASSES_INVULNERABILITY));
    /**
     * The game's fall type also bypasses armor.
     */
    private final DamageType fall = new DamageType("fall",
            Set.of(DamageTypeTags.IS_FALL, DamageTypeTags.BYPASSES_SHIELD));
    private final DamageType mobAttack = new DamageType("mob", Set.of());
    private final DamageType playerAttack = new DamageType("player", Set.of());
    /**
     * Empty, but the game tags both as projectile, fireball also as fire.
     */
    private final DamageType thrown = new DamageType("thrown", Set.of());
    private final DamageType fireball = new DamageType("fireball", Set.of());

    public DamageSource generic() {
        return new DamageSource(generic);
    }

    public DamageSource genericKill() {
        return new DamageSource(genericKill);
    }

    public DamageSource fall() {
        return new DamageSource(fall);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(mobAttack, mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(playerAttack, player, player);
    }

    public DamageSource thrown(Entity projectile, Entity thrower) {
        return new DamageSource(thrown, projectile, thrower);
    }

    public DamageSource fireball(Entity fireball, Entity shooter) {
        return new DamageSource(this.fireball, fireball, shooter);
    }
}
