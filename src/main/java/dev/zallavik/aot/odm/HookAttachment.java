package dev.zallavik.aot.odm;

import dev.zallavik.aot.entity.TitanEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

/**
 * Where a fired hook is stuck into an entity. On an ender dragon it is an
 * offset local to one of the {@link DragonAnchors} parts ({@code dragonPart});
 * on a titan it follows a {@link TitanAnchors} attachment when one was found;
 * otherwise it is a plain offset from the entity's position.
 * {@code dragonPart=-1} means no dragon part.
 */
public record HookAttachment(Vec3 offset, TitanAnchors.Attachment titanPart, int dragonPart) {
    /** An attachment with no dragon part. */
    public HookAttachment(Vec3 offset, TitanAnchors.Attachment titanPart) {
        // -1 is the no-dragon-part sentinel that resolve and holds test against.
        this(offset, titanPart, -1);
    }

    /** Attachment at {@code hit} on {@code target}: the part-local point on an
     * {@link EnderDragon}, else the offset {@code hit - target.position()} plus,
     * for a {@link TitanEntity}, its titan anchor. */
    public static HookAttachment at(Entity target, Vec3 hit) {
        if (target instanceof EnderDragon dragon) {
            int part = DragonAnchors.partAt(dragon, hit);
            return new HookAttachment(DragonAnchors.local(dragon, part, hit), null, part);
        }
        // The offset is in world axes from the entity's position, so it does not turn with the
        // entity. On a titan, titanPart stays null when attach finds nothing.
        return new HookAttachment(hit.subtract(target.position()),
                target instanceof TitanEntity titan ? TitanAnchors.attach(titan, hit) : null);
    }

    /** The world point this attachment sits at now, on {@code target}. Without a
     * titan anchor it falls back to the stored offset from the entity's position. */
    public Vec3 resolve(Entity target) {
        // A dragon attachment with part -1 falls back to the plain offset.
        if (target instanceof EnderDragon dragon && dragonPart >= 0) {
            return DragonAnchors.resolve(dragon, dragonPart, offset);
        }
        return target instanceof TitanEntity titan && titanPart != null
                ? TitanAnchors.resolve(titan, titanPart) : target.position().add(offset);
    }

    /** Does the attachment still hold? Not once the entity is gone or dead, nor
     * when a dragon's hooked part no longer holds. */
    public boolean holds(Entity target) {
        if (target == null || target.isRemoved() || !target.isAlive()) {
            return false;
        }
        // Any non-dragon target holds for as long as it is present and alive.
        return !(target instanceof EnderDragon dragon) || DragonAnchors.holds(dragon, dragonPart);
    }
}
