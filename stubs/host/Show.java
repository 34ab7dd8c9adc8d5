// Host stand-in: prints the player and what is near it, for the `show` line.
package host;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.JsonValueIO;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class Show {
    private static final double RANGE = 64;

    private Show() {
    }

    static void print(ServerPlayer player, LocalPlayer local, Minecraft client) {
        String mode = player.isSpectator() ? "spectator" : player.isCreative() ? "creative" : "survival";
        System.out.println("[show] player " + player.getGameProfile().name() + " in " + player.level().dimension().identifier()
                + " at " + vec(player.position()) + " motion " + vec(local.getDeltaMovement())
                + String.format(Locale.ROOT, " yaw %.1f pitch %.1f", player.getYRot(), player.getXRot())
                + (player.onGround() ? " on ground" : " airborne") + " health " + player.getHealth() + "/" + player.getMaxHealth()
                + " " + mode + " xp " + player.experienceLevel + " (" + player.totalExperience + ")"
                + " slot " + player.getInventory().getSelectedSlot());
        BlockPos feet = player.blockPosition();
        if (!player.level().getBlockState(feet).isAir() || !player.level().getBlockState(feet.above()).isAir()) {
            System.out.println("[show]   in blocks: feet " + player.level().getBlockState(feet) + " head " + player.level().getBlockState(feet.above()));
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty()) System.out.println("[show]   " + slot.name().toLowerCase(Locale.ROOT) + ": " + item(stack));
        }
        for (int i = 0; i < player.getInventory().getNonEquipmentItems().size(); i++) {
            ItemStack stack = player.getInventory().getNonEquipmentItems().get(i);
            if (!stack.isEmpty()) System.out.println("[show]   inventory " + i + ": " + item(stack));
        }
        AABB near = player.getBoundingBox().inflate(RANGE);
        for (Entity entity : player.level().getEntities(player, near, e -> true)) {
            System.out.println("[show] entity " + entity.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                    + " at " + vec(entity.position()) + (entity instanceof LivingEntity living ? " health " + living.getHealth() : "")
                    + (entity.getType().toString().equals("kiwy_aot:titan") ? synced(entity) : "")
                    + (entity instanceof EnderDragon dragon ? " phase " + dragon.getPhaseManager().getCurrentPhase().getPhase() : ""));
        }
        BlockPos center = player.blockPosition();
        for (BlockEntity entity : player.level().blockEntitiesNear(center, (int) RANGE)) {
            JsonValueIO data = new JsonValueIO();
            entity.saveWithoutMetadata(data);
            System.out.println("[show] block entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType()) + " at "
                    + entity.getBlockPos() + " " + entity.getBlockState() + " " + data.json());
        }
        if (player.containerMenu != null && player.containerMenu != player.inventoryMenu) {
            System.out.println("[show] menu " + player.containerMenu.getClass().getSimpleName());
            for (int i = 0; i < player.containerMenu.slots.size(); i++) {
                Slot slot = player.containerMenu.slots.get(i);
                if (slot.hasItem()) System.out.println("[show]   slot " + i + ": " + item(slot.getItem()));
            }
            if (!player.containerMenu.getCarried().isEmpty()) System.out.println("[show]   carried: " + item(player.containerMenu.getCarried()));
        }
        if (client.gui.screen() != null) System.out.println("[show] screen " + client.gui.screen().getClass().getSimpleName());
        for (net.minecraft.client.resources.sounds.SoundInstance sound : client.getSoundManager().playing()) {
            System.out.println("[show] sound " + sound.getLocation() + String.format(Locale.ROOT, " volume %.2f pitch %.2f at %.2f %.2f %.2f",
                    sound.getVolume(), sound.getPitch(), sound.getX(), sound.getY(), sound.getZ()));
        }
    }

    /** The values the entity's own class syncs to clients (pose, wounds, kneeling), by field name. */
    private static String synced(Entity entity) {
        StringBuilder out = new StringBuilder();
        for (java.lang.reflect.Field field : entity.getClass().getDeclaredFields()) {
            if (field.getType() != net.minecraft.network.syncher.EntityDataAccessor.class) continue;
            try {
                field.setAccessible(true);
                Object value = entity.getEntityData().get((net.minecraft.network.syncher.EntityDataAccessor<?>) field.get(null));
                out.append(' ').append(field.getName().toLowerCase(Locale.ROOT)).append(' ')
                        .append(value instanceof Float f ? String.format(Locale.ROOT, "%.1f", f) : value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return out.toString();
    }

    private static String item(ItemStack stack) {
        return ItemStack.CODEC.encode(stack).toString();
    }

    private static String vec(Vec3 v) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", v.x, v.y, v.z);
    }
}
