package dev.zallavik.aot.odm;

import dev.zallavik.aot.entity.TitanEntity;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Chooses the block or living entity a hook fired along a direction hits first.
 */
public final class HookTargeting {

    /** One resolved anchor: where the head sticks and the entity hit, or {@code null} for a block. */
    public record Target(Vec3 position, Entity entity) {
    }

    private HookTargeting() {
    }

    /**
     * Finds the nearest solid block or living entity along the ray from the player's eyes, or
     * {@code null} if nothing is within range.
     */
    public static Target find(Player player, Vec3 direction, double range) {
        Vec3 eye = player.getEyePosition();
        // Extended by EPSILON so a hit exactly at range still counts.
        Vec3 end = eye.add(direction.normalize().scale(range + HookTuning.EPSILON));
        BlockHitResult block = player.level().clip(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        Vec3 solid = block.getType() == HitResult.Type.MISS ? null : block.getLocation();
        // This is a squared distance; an entity must be strictly closer than the block hit to
        // replace it.
        double nearest = solid == null
                ? (range + HookTuning.EPSILON) * (range + HookTuning.EPSILON)
                : eye.distanceToSqr(solid);
        Entity bodyTarget = null;
        // The player's box is swept along the ray and widened by 16 so large bodies, whose part
        // geometry may reach past the swept box, are still tested; the player itself is excluded.
        for (Entity candidate : player.level().getEntities(player,
                player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(16),
                entity -> entity instanceof LivingEntity && entity.isAlive() && !entity.isSpectator())) {
            // Titans and the dragon use their own part geometry; others a slightly inflated hitbox.
            Optional<Vec3> hit = candidate instanceof TitanEntity titan
                    ? Optional.ofNullable(TitanAnchors.clip(titan, eye, end))
                    : candidate instanceof EnderDragon dragon ? DragonAnchors.clip(dragon, eye, end)
                            : candidate.getBoundingBox().inflate(HookTuning.ENTITY_INFLATION).clip(eye, end);
            if (hit.isPresent() && eye.distanceToSqr(hit.get()) < nearest) {
                nearest = eye.distanceToSqr(hit.get());
                solid = hit.get();
                bodyTarget = candidate;
            }
        }
        // A null entity means the anchor is a block.
        return solid == null ? null : new Target(solid, bodyTarget);
    }

}
