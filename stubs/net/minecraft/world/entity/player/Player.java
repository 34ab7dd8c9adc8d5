// Stand-in for the game's Player (plain host stub).
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Prediction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int attackStrengthTicker;
    protected boolean spectator;
    private final PermissionSet permissions = new PermissionSet(4);

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        if (gameProfile != null) setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory, this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_DAMAGE, 1.0);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Damage goes on unchanged here; the game's player first scales difficulty-scaled damage
        // by the difficulty.
        if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurtServer(level, source, amount);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** The integrated server's own player is an operator. */
    public PermissionSet permissions() {
        return permissions;
    }

    public boolean isLocalPlayer() {
        return false;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /**
     * Both ranges are fixed here; the game reads them from attributes, which creative mode raises.
     */
    public double blockInteractionRange() {
        return 4.5;
    }

    public double entityInteractionRange() {
        return 3.0;
    }

    public void sendOverlayMessage(Component message) {
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return OptionalInt.empty();
    }

    // --- equipment lives in the inventory ---

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getEquipment(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setEquipment(slot, stack);
    }

    @Override
    protected void dropEquipment(ServerLevel level) {
        if (!level.getGameRules().get(GameRules.KEEP_INVENTORY)) inventory.dropAll();
    }

    /** A player's death gives the experience it had, unless keepInventory keeps it. */
    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        // All of totalExperience here; the game gives seven points per level, at most 100.
        return isSpectator() || level.getGameRules().get(GameRules.KEEP_INVENTORY) ? 0 : totalExperience;
    }

    /** Throws the stack from the player's eyes (forward, or in a random direction); null when empty. */
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (throwRandomly) {
            double angle = getRandom().nextDouble() * Math.PI * 2.0;
            double power = getRandom().nextDouble() * 0.5;
            item.setDeltaMovement(-Math.sin(angle) * power, 0.2, Math.cos(angle) * power);
        } else {
            Vec3 look = getLookAngle().scale(0.3);
            item.setDeltaMovement(look.x, look.y + 0.1, look.z);
        }
        if (!level().isClientSide()) level().addFreshEntity(item);
        return item;
    }

    // --- experience ---

    public void giveExperiencePoints(int points) {
        totalExperience = Math.max(0, totalExperience + points);
        experienceProgress += (float) points / getXpNeededForNextLevel();
        while (experienceProgress < 0.0f) {
            if (experienceLevel <= 0) {
                experienceLevel = 0;
                experienceProgress = 0.0f;
                break;
            }
            float lost = -experienceProgress * getXpNeededForNextLevel();
            experienceLevel--;
            experienceProgress = 1.0f - lost / getXpNeededForNextLevel();
        }
        while (experienceProgress >= 1.0f) {
            float extra = (experienceProgress - 1.0f) * getXpNeededForNextLevel();
            experienceLevel++;
            experienceProgress = extra / getXpNeededForNextLevel();
        }
    }

    public int getXpNeededForNextLevel() {
        // One formula for every level; in the game the cost grows faster from level 15 and again
        // from 30.
        return 7 + experienceLevel * 2;
    }

    // --- attacking and mining ---

    public float getAttackStrengthScale(float partialTick) {
        return Math.clamp((attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay(), 0.0f, 1.0f);
    }

    public float getCurrentItemAttackStrengthDelay() {
        // Fixed at 5 ticks; the game derives it from the attack speed attribute, which gives 5
        // only at the default speed of 4.
        return 5.0f;
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /** A melee hit: the attack damage scaled by the charge, dealt on the server as this player's attack. */
    public void attack(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float charge = getAttackStrengthScale(0.5f);
        resetAttackStrengthTicker();
        if (level() instanceof ServerLevel level) target.hurtServer(level, damageSources().playerAttack(this), damage * (0.2f + charge * charge * 0.8f));
    }

    public float getDestroySpeed(BlockState state) {
        // Only the airborne slowdown is kept; the game starts from the held item's speed and
        // applies enchantments, effects and water.
        return onGround() ? 1.0f : 0.2f;
    }

    /** The stand-in has no tools: only a block that needs none drops its loot. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops();
    }

    @Override
    public void tick() {
        attackStrengthTicker++;
        cooldowns.tick();
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        super.tick();
    }
}
