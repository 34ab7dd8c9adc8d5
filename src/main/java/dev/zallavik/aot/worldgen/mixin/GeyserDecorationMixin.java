/*
 * Marks each chunk of the overworld through GeyserRetroactive once biome decoration for it has
 * returned; chunks of other dimensions stay unmarked.
 */
package dev.zallavik.aot.worldgen.mixin;

import dev.zallavik.aot.worldgen.GeyserRetroactive;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks overworld chunks through {@link GeyserRetroactive} once biome decoration has run.
 */
@Mixin(ChunkGenerator.class)
public abstract class GeyserDecorationMixin {

    /**
     * Injected at each normal return of applyBiomeDecoration, so the mark follows the finished
     * decoration step, and a thrown exception leaves the chunk unmarked.
     */
    @Inject(method = "applyBiomeDecoration", at = @At("RETURN"))
    private void mark(WorldGenLevel world, ChunkAccess chunk, StructureManager structures, CallbackInfo ci) {
        // getLevel yields the server level behind the generation region, whose dimension is
        // checked.
        if (world.getLevel().dimension().equals(Level.OVERWORLD)) {
            GeyserRetroactive.mark(chunk);
        }
    }
}
