package dev.zallavik.aot.odm;

import dev.zallavik.aot.ModItems;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** A thrown blade. On impact a broken blade shatters and is gone; any other blade drops
 *  back as an item. */
public class ThrownBladeEntity extends ThrowableItemProjectile {
	/** damage dealt to a hit entity */
	public static final float DAMAGE = 3.0f;
	/** launch speed */
	public static final float SPEED = 1.4f;

	public ThrownBladeEntity(EntityType<? extends ThrownBladeEntity> type, Level level) { super(type, level); }

	public ThrownBladeEntity(Level level, LivingEntity owner, ItemStack blade) {
		super(OdmEntities.THROWN_BLADE, owner, level, blade);
	}

	/**
	 * This is the broken blade, so a projectile that falls back to its default item shatters
	 * instead of dropping.
	 */
	@Override protected Item getDefaultItem() { return ModItems.BLADE_BROKEN; }

	@Override protected void onHitEntity(EntityHitResult hit) {
		super.onHitEntity(hit);
		// Damage, particles and drops happen only on the server copy.
		if (!(level() instanceof ServerLevel sl)) return;
		// The thrower is never hurt by its own blade.
		if (hit.getEntity() == getOwner()) return;
		hit.getEntity().hurtServer(sl, damageSources().thrown(this, getOwner()), DAMAGE);
	}

	@Override protected void onHit(HitResult hit) {
		// super.onHit dispatches to onHitEntity, so damage is applied before the blade is
		// discarded below.
		super.onHit(hit);
		if (!(level() instanceof ServerLevel sl)) return;
		ItemStack blade = getItem();
		if (blade.is(ModItems.BLADE_BROKEN)) {
			// The broken blade shatters on contact.
			sl.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, ModItems.BLADE_BROKEN),
					getX(), getY(), getZ(), 8, 0.15, 0.15, 0.15, 0.1);
			// A null player means everyone nearby hears it, including the thrower.
			sl.playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_BREAK.value(),
					SoundSource.PLAYERS, 0.6f, 1.2f);
		} else {
			// Other blades drop back as items.
			spawnAtLocation(sl, blade);
		}
		// The blade is removed on any hit, entity or block, so one throw resolves at most once.
		discard();
	}
}
