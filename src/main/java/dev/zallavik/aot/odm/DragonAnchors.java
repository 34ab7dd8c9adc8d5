/*
 * Locates and follows anchor points on an Ender Dragon's sub-parts, each tested as its bounding
 * box grown by 0.3. clip returns the closest point where a segment touches any part box, and
 * partAt picks the part nearest a point. local turns a hit into coordinates relative to that part
 * with the dragon's yaw removed, and resolve turns them back using the current part position and
 * yaw, so the anchor moves with the dragon. holds reports whether an anchored part index is still
 * usable.
 */
package dev.zallavik.aot.odm;

import java.util.Optional;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.EnderDragonPart;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DragonAnchors {
    private DragonAnchors() {}

    private static AABB box(EnderDragonPart part) {
        return part.getBoundingBox().inflate(0.3);
    }

    public static Optional<Vec3> clip(EnderDragon dragon, Vec3 start, Vec3 end) {
        Vec3 hit = null;
        double nearest = Double.POSITIVE_INFINITY;
        for (EnderDragonPart part : dragon.getSubEntities()) {
            AABB box = box(part);
            // If the segment starts inside a box, the start itself is the hit, at distance zero.
            Vec3 candidate = box.contains(start) ? start
                    : box.clip(start, end).orElse(null);
            if (candidate != null) {
                // Squared distances order hits the same way as real distances.
                double distance = start.distanceToSqr(candidate);
                if (distance < nearest) {
                    nearest = distance;
                    hit = candidate;
                }
            }
        }
        return Optional.ofNullable(hit);
    }

    public static int partAt(EnderDragon dragon, Vec3 point) {
        EnderDragonPart[] parts = dragon.getSubEntities();
        // With no parts this returns 0. Because the comparison is strict, ties keep the earlier
        // index.
        int selected = 0;
        double nearest = Double.POSITIVE_INFINITY;
        for (int i = 0; i < parts.length; i++) {
            double distance = distanceSqr(box(parts[i]), point);
            if (distance < nearest) {
                nearest = distance;
                selected = i;
            }
        }
        return selected;
    }

    public static double distanceSqr(AABB box, Vec3 point) {
        // This is the gap to the box on each axis, or 0 inside it. For a box spanning x 0 to 2 and
        // a point at x 3, dx = max(0, max(-3, 1)) = 1.
        double dx = Math.max(0.0, Math.max(box.minX - point.x, point.x - box.maxX));
        double dy = Math.max(0.0, Math.max(box.minY - point.y, point.y - box.maxY));
        double dz = Math.max(0.0, Math.max(box.minZ - point.z, point.z - box.maxZ));
        return dx * dx + dy * dy + dz * dz;
    }

    public static Vec3 local(EnderDragon dragon, int part, Vec3 hit) {
        return DragonRules.toPartLocal(hit, dragon.getSubEntities()[part].position(),
                dragon.getYRot());
    }

    public static Vec3 resolve(EnderDragon dragon, int part, Vec3 local) {
        EnderDragonPart[] parts = dragon.getSubEntities();
        // An out-of-range part index resolves to the dragon's own position instead of throwing.
        return part >= 0 && part < parts.length
                ? DragonRules.fromPartLocal(local, parts[part].position(),
                        dragon.getYRot())
                : dragon.position();
    }

    /** A foothold holds while the part index is valid and the dragon is not dying. */
    public static boolean holds(EnderDragon dragon, int part) {
        return part >= 0 && part < dragon.getSubEntities().length
                && dragon.getPhaseManager().getCurrentPhase().getPhase()
                        != EnderDragonPhase.DYING;
    }
}
