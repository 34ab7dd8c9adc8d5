/*
 * Renders the gas geyser on the client by tinting the block from a biome resolver and spawning
 * plume particles that drift, swell and fade. init registers one color resolver, a tint source for
 * the geyser block that reads it, and one particle provider for each of plume levels 1 to 3. Each
 * provider builds a Cloud whose size and lifetime depend on its level and on the particle's x
 * velocity. Each tick, a Cloud moves upward, sways, fades near the end of its life and grows.
 */
package dev.zallavik.aot.client;

import dev.zallavik.aot.ModBlocks;
import dev.zallavik.aot.block.GeyserPlume;
import dev.zallavik.aot.block.GeyserRules;

import java.util.List;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ColorResolverRegistry;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.state.BlockState;

/** Client-side visuals for the gas geyser: the block's biome tint and the plume
 *  particles, one particle type per plume level. */
public final class GeyserParticles {

    public static void init() {
        // Biomes with precipitation leave the block untinted; dry ones tint it sandy.
        ColorResolver dryTint = (biome, x, z) -> biome.hasPrecipitation() ? 0xFFFFFF : 0xD7AF80;
        // The resolver must be registered so that level.getBlockTint can blend it across
        // neighbouring biomes for the in-world tint below.
        ColorResolverRegistry.register(dryTint);
        BlockColorRegistry.register(
                List.of(new BlockTintSource() {
                    @Override public int color(BlockState state) { return 0xFFFFFFFF; } // inventory: neutral
                    @Override public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                        // The resolver yields a bare RGB value, so the top byte is set to make the
                        // tint fully opaque.
                        return 0xFF000000 | level.getBlockTint(pos, dryTint);
                    }
                }),
                ModBlocks.GAS_GEYSER);
        // Plume levels run from 1 to 3, and each level has its own particle type from
        // GeyserPlume.particle.
        for (int level = 1; level <= 3; level++) {
            // This is a per-iteration copy, because the provider lambda can only capture an
            // effectively final variable.
            int visual = level;
            // The provider ignores dy, dz and the type, and reuses the dx velocity argument as the
            // cloud's height fraction.
            ParticleProviderRegistry.getInstance().register(GeyserPlume.particle(level),
                    sprites -> (type, world, x, y, z, dx, dy, dz, random) ->
                            new Cloud(world, x, y, z, sprites, visual, dx));
        }
    }

    private static final class Cloud extends SingleQuadParticle {
        private final int visual;
        private final float baseSize;

        Cloud(ClientLevel level, double x, double y, double z,
              SpriteSet sprites, int visual, double heightFraction) {
            super(level, x, y, z, sprites.first());
            this.visual = visual;
            this.lifetime = GeyserRules.lifetime(visual);
            // Size grows with level and with the clamped height fraction. For example, level 2 at
            // fraction 0.5 gives 1.2 + 1.2 + 2.25 = 4.65.
            this.baseSize = (float) (1.2 + visual * 0.6 + Math.clamp(heightFraction, 0, 1) * 4.5);
            this.quadSize = baseSize;
            this.hasPhysics = false;
            this.rCol = 0.70f;
            this.gCol = 0.85f;
            this.bCol = 1.0f;
            this.alpha = 0.82f;
        }

        @Override
        public void tick() {
            // The previous position is stored before moving so the renderer can interpolate
            // between ticks.
            this.xo = this.x;
            this.yo = this.y;
            this.zo = this.z;
            // The post-increment means the particle is removed on the tick after its age reaches
            // lifetime.
            if (this.age++ >= this.lifetime) {
                this.remove();
                return;
            }
            // Each tick it rises at a fixed speed while sin and cos of age trace a slow horizontal
            // circle of radius 0.006 per tick.
            this.move(Math.sin(age * 0.025) * 0.006, GeyserRules.RISE_SPEED, Math.cos(age * 0.025) * 0.006);
            // Opacity stays full until the last 60 ticks and then falls linearly. With lifetime
            // 200 at age 170, the factor is 30/60, so alpha is 0.41.
            this.alpha = 0.82f * Math.min(1.0f, (lifetime - age) / 60.0f);
            // The quad grows linearly from baseSize up to 1.7 times baseSize at the end of its
            // life.
            this.quadSize = baseSize * (1.0f + age / (float) lifetime * 0.7f);
        }

        @Override
        protected Layer getLayer() {
            // The translucent layer is needed for the changing alpha to blend.
            return Layer.TRANSLUCENT;
        }
    }
}
