// Stand-in for the game's Evoker (plain host stub).
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Evoker extends SpellcasterIllager {
    public Evoker(EntityType<? extends Evoker> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        // Only the fangs goal is registered; the game's evoker also summons vexes, converts sheep
        // and flees players.
        goalSelector.addGoal(5, new EvokerAttackSpellGoal());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class));
    }

    /** The fangs spell (the fangs themselves are not simulated). */
    class EvokerAttackSpellGoal extends SpellcasterUseSpellGoal {
        @Override
        protected void performSpellCasting() {
        }

        @Override
        protected int getCastingInterval() {
            return 100;
        }

        @Override
        protected IllagerSpell getSpell() {
            return IllagerSpell.FANGS;
        }
    }
}
