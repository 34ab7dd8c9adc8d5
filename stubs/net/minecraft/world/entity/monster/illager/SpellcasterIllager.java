// Stand-in for the game's SpellcasterIllager (plain host stub).
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class SpellcasterIllager extends Monster {
    private IllagerSpell currentSpell = IllagerSpell.NONE;

    protected SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) {
        super(type, level);
    }

    public boolean isCastingSpell() {
        return currentSpell != IllagerSpell.NONE;
    }

    public void setIsCastingSpell(IllagerSpell spell) {
        this.currentSpell = spell;
    }

    public static enum IllagerSpell {
        NONE,
        SUMMON_VEX,
        FANGS
    }
}
