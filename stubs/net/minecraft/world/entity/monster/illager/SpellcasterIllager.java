// Stand-in for the game's SpellcasterIllager (plain host stub).
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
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

    /** Warms a spell up on the target, casts it when the warm-up runs out, then waits out the interval. */
    protected abstract class SpellcasterUseSpellGoal extends Goal {
        protected int attackWarmupDelay;
        protected int nextAttackTickCount;

        @Override
        public boolean canUse() {
            LivingEntity target = getTarget();
            return target != null && target.isAlive() && !isCastingSpell() && tickCount >= nextAttackTickCount;
        }

        @Override
        public boolean canContinueToUse() {
            return getTarget() != null && getTarget().isAlive() && attackWarmupDelay > 0;
        }

        @Override
        public void start() {
            attackWarmupDelay = getCastWarmupTime();
            nextAttackTickCount = tickCount + getCastingInterval();
            setIsCastingSpell(getSpell());
        }

        @Override
        public void tick() {
            if (--attackWarmupDelay == 0) {
                performSpellCasting();
                // The spell ends at the cast itself here; the game keeps the illager casting for a
                // separate casting time counted down each tick.
                setIsCastingSpell(IllagerSpell.NONE);
            }
        }

        protected abstract void performSpellCasting();

        protected int getCastWarmupTime() {
            return 20;
        }

        protected abstract int getCastingInterval();

        protected abstract IllagerSpell getSpell();
    }

    public static enum IllagerSpell {
        NONE,
        SUMMON_VEX,
        FANGS
    }
}
