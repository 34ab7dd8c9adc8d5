/*
 * Exposes the mob a MoveControl steers, which vanilla keeps in a protected field with no getter.
 */
package dev.zallavik.aot.odm.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.control.MoveControl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MoveControl.class)
public interface MoveControlAccess {
    @Accessor("mob")
    Mob kiwy$mob();
}
