/*
 * Declares one hook, kiwy$begin, that receives the LivingEntity it acts on.
 */
package dev.zallavik.aot.odm;

import net.minecraft.world.entity.LivingEntity;

public interface TelegraphGoal {
	void kiwy$begin(LivingEntity mob);
}
