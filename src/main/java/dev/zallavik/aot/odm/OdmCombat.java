/*
 * Runs the server side of blade combat: vanilla block breaking, melee, damage and respawn events
 * feed in through register(), and client Strike payloads arrive through strike(), which hands them
 * to resolve() to pick a strike kind. Each player's timers and tick stamps live in a State kept in
 * a UUID-keyed map; tick() counts the countdown fields down once per server tick. Strike feedback
 * is gathered in static impact fields that strike() resets before resolving and reads afterwards.
 * Blade wear always goes through spend(), which rewrites the blade stacks mounted on the grip and
 * promotes the spare when the active blade breaks.
 */
package dev.zallavik.aot.odm;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.ModSounds;
import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.harness.HarnessServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The blade combat layer (server-side): swept cuts, spin strikes (a spin pass and brief
 * invulnerability, with a guarded landing when diving toward the ground), parries, blade wear,
 * and the dodge.
 */
public final class OdmCombat {
    /** Swept-cut acceptance cone (cos of 35 degrees off the view direction). */
    private static final double CUT_COS = Math.cos(Math.toRadians(35));
    /** Spin Slash cone (cos of 90 degrees, the whole front half - it's a sweep). */
    private static final double SWEEP_COS = 0.0;
    /** How far below the feet (blocks) ground must be for a spin to become a landing. */
    private static final double LANDING_GROUND = 8.0;
    /** Fall speed (blocks/tick) below which a spin near the ground becomes a landing. */
    private static final double DIVE_SPEED = -0.4;
    /**
     * Per-player combat state, created lazily by state() and removed on disconnect, respawn and
     * server stop; read-only lookups use get() so they do not create entries.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private OdmCombat() {}

    public static final float COBWEB_SPEED = 15.0f;

    /** Is this a cobweb the player could actually apply blades to right now? */
    public static boolean cutsCobweb(Player player, BlockState state) {
        // Only a cobweb qualifies, and only while the main hand holds a grip whose mounted blade
        // is present and not the broken blade item.
        if (!state.is(Blocks.COBWEB)) return false;
        ItemStack grip = player.getMainHandItem();
        if (!grip.is(ModItems.GRIP)) return false;
        ItemStack blade = HarnessServer.mountedBlade(grip);
        return !blade.isEmpty() && !blade.is(ModItems.BLADE_BROKEN);
    }

    /**
     * Remove cobwebs at the aimed block and around the player's body, dropping string for each.
     * Returns how many were cut.
     */
    static int cutCobwebs(ServerPlayer player, ServerLevel level) {
        // Passing a plain cobweb state means only the grip and blade checks in cutsCobweb decide
        // here; the actual block states are checked per position below.
        if (!cutsCobweb(player, Blocks.COBWEB.defaultBlockState())) return 0;
        // A linked set drops duplicates where the aimed block is also inside the body box, and
        // keeps the aimed block first.
        java.util.Set<BlockPos> webs = new java.util.LinkedHashSet<>();
        // The ray runs 3.2 blocks from the eyes against block outlines, so a cobweb with no
        // collision shape can still be hit by it.
        BlockHitResult aim = level.clip(new ClipContext(player.getEyePosition(),
                player.getEyePosition().add(player.getLookAngle().scale(3.2)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        if (aim.getType() == HitResult.Type.BLOCK) webs.add(aim.getBlockPos());
        // The body box grows by half a block on each side, so webs touching the player are also
        // cut.
        BlockPos.betweenClosedStream(player.getBoundingBox().inflate(0.5))
                .forEach(p -> webs.add(p.immutable()));
        int cut = 0;
        for (BlockPos pos : webs) {
            // Positions that are not cobwebs, most of the body box, are skipped and not counted.
            if (!level.getBlockState(pos).is(Blocks.COBWEB)) continue;
            // The block is destroyed without its normal drops; one string is popped by hand for
            // each web, so the drop does not depend on the tool.
            level.destroyBlock(pos, false, player);
            Block.popResource(level, pos, new ItemStack(Items.STRING));
            cut++;
        }
        return cut;
    }

    /**
     * Tick stamps are compared with player.tickCount, and the three countdowns are decremented by
     * tick(). The negative starting stamps make a new player start outside every window: at
     * tickCount 0, lastDash gives 0 - (-11) = 11, past the 10-tick dash credit; lastDodge gives
     * 16, past the 14-tick dodge cooldown; perfectUntil -1 is already passed; and odmParry makes
     * parryTicks report 31.
     */
    private static final class State {
        /**
         * Strike cooldown in ticks; resolve() refuses any strike while it is above zero.
         */
        int cooldown;
        int invulnerable; // ticks
        /**
         * While positive, spinPassing() reports true; finish() sets it after a spin that hit
         * something.
         */
        int spinPass; // ticks left in the spin pass
        int lastDash = -11;
        int lastMelee = -26;
        /**
         * Starting at 2 makes the first melee beat 0 either way, because (2 + 1) % 3 is 0 and a
         * combo outside the window also resets to 0.
         */
        int comboStep = 2;
        int lastDodge = -16;
        int perfectUntil = -1;
        int odmParry = -31;
        /**
         * Set while the ODM guard is held; guardDamage() only reduces damage while this is true.
         */
        boolean odmGuard;
    }

    public static void register() {
        // Breaking a block with a bladed grip outside ODM wears the main-hand blade by 2 uses and
        // plays a scrape.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, blockEntity) -> {
            if (!(player instanceof ServerPlayer sp) || OdmServer.isActive(sp)
                    || player.isSpectator()
                    || !hasBlade(sp, InteractionHand.MAIN_HAND)) return;
            spend(sp, InteractionHand.MAIN_HAND, false, 2);
            level.playSound(null, player, ModSounds.BLADE_SCRAPE, SoundSource.PLAYERS, 0.7f, 1f);
        });
        // Returning SUCCESS stops vanilla attack handling when melee() takes the hit; PASS leaves
        // the vanilla attack in place.
        AttackEntityCallback.EVENT.register((player, level, hand, target, hit) ->
                player instanceof ServerPlayer sp && melee(sp, target)
                        ? InteractionResult.SUCCESS : InteractionResult.PASS);

        // The strike payload goes from client to server; the spin pass, hit feedback and counter
        // payloads go from server to client.
        PayloadTypeRegistry.serverboundPlay().register(OdmPayloads.Strike.TYPE, OdmPayloads.Strike.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OdmPayloads.SpinPass.TYPE, OdmPayloads.SpinPass.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OdmPayloads.StrikeHit.TYPE, OdmPayloads.StrikeHit.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OdmPayloads.Counter.TYPE, OdmPayloads.Counter.CODEC);
        MobTelegraphs.register();
        EndCages.register();
        EndFight.register();
        // The receiver runs off the server thread, so the strike is queued with execute();
        // strike() touches the world, STATES and the shared impact fields.
        ServerPlayNetworking.registerGlobalReceiver(OdmPayloads.Strike.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> strike(ctx.player(), payload)));

        ServerTickEvents.END_SERVER_TICK.register(OdmCombat::tick);

        // Perfect dodges cancel the hit; during invulnerability, hits from living attackers
        // are cancelled outright.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !(entity instanceof ServerPlayer sp) || !(perfectDodge(sp, source)
                || invulnerable(sp) && source.getEntity() instanceof LivingEntity));
        // A successful parry cancels the whole hit, and parry() applies its stun and knockback as
        // it returns true.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                !(entity instanceof ServerPlayer sp) || !parry(sp, source));
        // A hit blocked while using the grip wears the main-hand blade by one use, provided a
        // blade is mounted there.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            if (blocked && entity instanceof ServerPlayer sp
                    && (sp.getUseItem().is(ModItems.GRIP))
                    && hasBlade(sp, InteractionHand.MAIN_HAND)) {
                spend(sp, InteractionHand.MAIN_HAND, false, 1);
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                STATES.remove(handler.player.getUUID()));
        // A respawned player object restarts its tick count, so its old tick stamps are dropped.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
                STATES.remove(newPlayer.getUUID()));
        // Clearing on server stop keeps states from carrying over into the next server in the same
        // process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> STATES.clear());
    }

    /**
     * Melee with blade-mounted grips while ODM is not active. Charge-scaled damage, a three-beat
     * combo with a sweep on the third beat, and real blade wear. Returns true when the blades
     * handled it.
     */
    public static boolean melee(ServerPlayer player, Entity target) {
        // Returning false here lets vanilla handle the attack, as with ODM active, no main-hand
        // blade, a non-living target or a client level.
        if (OdmServer.isActive(player) || player.isSpectator()
                || !hasBlade(player, InteractionHand.MAIN_HAND)
                || !(target instanceof LivingEntity living)
                || !(player.level() instanceof ServerLevel level)) return false;
        State state = state(player);
        // Inside the combo window the beat advances 0, 1, 2, 0; outside it the beat resets to 0.
        // For example, with comboStep 1 and a swing within the window, (1 + 1) % 3 gives 2, the
        // finisher.
        int step = player.tickCount - state.lastMelee <= OdmRules.COMBO_WINDOW_TICKS ? (state.comboStep + 1) % 3 : 0;
        state.lastMelee = player.tickCount;
        state.comboStep = step;
        InteractionHand source = InteractionHand.MAIN_HAND;
        boolean spareSource = false;
        // A second blade counts if the off hand holds a bladed grip or the main grip carries a
        // spare blade.
        boolean dual = hasBlade(player, InteractionHand.OFF_HAND)
                || !HarnessServer.spareBlade(player.getMainHandItem()).isEmpty();
        // Beat 1 with a second blade strikes with it: the off-hand blade if present, otherwise the
        // main grip's spare; its wear then drives the damage factor and the spend below.
        if (step == 1 && dual) {
            if (hasBlade(player, InteractionHand.OFF_HAND)) source = InteractionHand.OFF_HAND;
            else spareSource = true;
        }
        // Charge is squared: progress 0 gives 0.2 of full damage, 0.5 gives 0.2 + 0.25 * 0.8 =
        // 0.4, and 1 gives 1.0.
        float progress = player.getAttackStrengthScale(0.5f);
        // Resetting here makes the next swing's charge start from zero.
        player.resetAttackStrengthTicker();
        float base = OdmRules.MELEE_DAMAGE * OdmRules.bladeStateFactor(bladeUses(player, source, spareSource))
                * (0.2f + progress * progress * 0.8f);
        // A mutable list, because the finisher adds bystanders to the clicked target.
        List<LivingEntity> hit = new java.util.ArrayList<>(List.of(living));
        if (step == 2) {
            base *= OdmRules.COMBO_FINISHER;
            // Forward is flattened so looking up or down does not shrink the sweep.
            Vec3 forward = player.getLookAngle().multiply(1, 0, 1).normalize();
            for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class,
                    player.getBoundingBox().inflate(3.2), entity ->
                            entity != player && entity != target && entity.isAlive())) {
                Vec3 to = other.position().subtract(player.position()).multiply(1, 0, 1);
                // A dot product above 0.35 keeps bystanders within about 69.5 degrees either side
                // of forward and within 3.2 blocks horizontally.
                if (to.length() <= 3.2 && to.normalize().dot(forward) > 0.35) hit.add(other);
            }
        }
        boolean damaged = false;
        for (LivingEntity entity : hit) {
            // The non-short-circuit |= makes every entity in the list take the hit, even after one
            // has already been damaged.
            damaged |= entity.hurtServer(level, player.damageSources().playerAttack(player), base);
        }
        if (step == 1 && dual) player.swing(InteractionHand.OFF_HAND, net.minecraft.world.item.component.SwingAnimation.DEFAULT, true);
        if (step == 2) {
            player.swing(InteractionHand.OFF_HAND, net.minecraft.world.item.component.SwingAnimation.DEFAULT, true);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY(0.5), target.getZ(), 2, 0.3, 0.1, 0.3, 0);
        }
        // Sound and wear only follow when at least one target actually took damage; the pitch
        // marks the beat.
        if (damaged) {
            level.playSound(null, target, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8f,
                    step == 2 ? 0.8f : step == 1 ? 1.25f : 1.1f);
            spend(player, source, spareSource, 1);
            // The finisher also wears the second blade: the off-hand one if present, otherwise the
            // main grip's spare.
            if (step == 2 && dual) {
                if (hasBlade(player, InteractionHand.OFF_HAND)) spend(player, InteractionHand.OFF_HAND, false, 1);
                else if (!HarnessServer.spareBlade(player.getMainHandItem()).isEmpty()) spend(player, InteractionHand.MAIN_HAND, true, 1);
            }
        }
        // Returns true even when nothing was damaged, so the vanilla attack stays suppressed once
        // the blades have swung.
        return true;
    }

    /**
     * Dodge: brief invulnerability; with ODM active it also costs 9 from the ODM link and opens a
     * perfect-dodge window.
     */
    public static boolean dodge(ServerPlayer player) {
        State state = state(player);
        // There is a 14-tick gap between dodges, counted from the last successful dodge.
        if (player.isSpectator() || !player.getMainHandItem().is(ModItems.GRIP)
                || player.tickCount - state.lastDodge < 14) return false;
        if (OdmServer.isActive(player)) {
            // If the ODM link cannot pay, the dodge fails and no state changes.
            if (!OdmLink.consume(player, OdmRules.ODM_DODGE_GAS)) return false;
            // The stamp is set 2 ticks ahead, so GUIDED's "within 10 ticks of lastDash" check
            // stays true for 12 ticks after the dodge.
            state.lastDash = player.tickCount + 12 - 10;
            state.perfectUntil = player.tickCount + OdmRules.PERFECT_DODGE_TICKS;
        }
        state.lastDodge = player.tickCount;
        // Taking the max keeps a longer i-frame window that is already running from being cut
        // short.
        state.invulnerable = Math.max(state.invulnerable, OdmRules.DODGE_IFRAME_TICKS);
        return true;
    }

    public static boolean perfectDodge(ServerPlayer player, DamageSource source) {
        // A get rather than state(), so damage to players without combat state does not create
        // entries.
        State state = STATES.get(player.getUUID());
        // Only damage from another living attacker counts, and only while tickCount has not passed
        // perfectUntil.
        if (state == null
                || player.tickCount > state.perfectUntil
                || !(source.getEntity() instanceof LivingEntity attacker) || attacker == player) return false;
        // The window is single-use: the first hit it cancels closes it.
        state.perfectUntil = -1;
        // The stamp is set 10 ticks ahead, so guided strikes count as live for 20 ticks after the
        // counter.
        state.lastDash = player.tickCount + 20 - 10;
        // The attacker gets Slowness V for 40 ticks.
        attacker.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 4));
        if (player.level() instanceof ServerLevel level) {
            Vec3 at = attacker.getBoundingBox().getCenter();
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 12, 0.3, 0.3, 0.3, 0.3);
            level.playSound(null, player, ModSounds.ODM_DASH, SoundSource.PLAYERS, 0.9f, 0.7f);
        }
        // The counter payload carries the attacker's entity id for the client.
        ServerPlayNetworking.send(player, new OdmPayloads.Counter(attacker.getId()));
        return true;
    }

    public static boolean parry(ServerPlayer player, DamageSource source) {
        // The parry needs a grip use or ODM parry that started within PARRY_TICKS, a living
        // attacker other than the player, and damage that shields can block.
        if (parryTicks(player) > OdmRules.PARRY_TICKS || !(source.getEntity() instanceof LivingEntity attacker)
                || attacker == player
                || source.is(DamageTypeTags.BYPASSES_SHIELD)) return false;
        // For projectiles the source position is where the shot is, which can differ from where
        // its owner stands.
        Vec3 incoming = source.getSourcePosition() == null ? attacker.position() : source.getSourcePosition();
        Vec3 toAttacker = incoming.subtract(player.position()).multiply(1, 0, 1);
        Vec3 facing = player.getViewVector(1).multiply(1, 0, 1).normalize();
        // A source behind the player, with a negative dot against horizontal facing, is not
        // parried. A source directly above or below, with almost no horizontal offset, is always
        // treated as in front.
        if (toAttacker.lengthSqr() > 1.0E-6 && toAttacker.normalize().dot(facing) < 0) return false;
        attacker.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, OdmRules.PARRY_STUN_TICKS, 4));
        attacker.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, OdmRules.PARRY_STUN_TICKS, 1));
        Vec3 away = toAttacker.lengthSqr() > 1.0E-6 ? toAttacker.normalize() : facing;
        // Knockback pushes opposite to the given vector, so passing the negated player-to-attacker
        // direction shoves the attacker away from the player.
        attacker.knockback(0.8, -away.x, -away.z, player.damageSources().playerAttack(player), 0.0f);
        if (player.level() instanceof ServerLevel level) {
            // Sparks appear 0.6 blocks from the eyes toward the attacker and slightly lower,
            // between the two.
            Vec3 at = player.getEyePosition().add(away.scale(0.6));
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y - 0.3, at.z, 16, 0.2, 0.2, 0.2, 0.4);
            level.playSound(null, player, ModSounds.BLADE_SCRAPE, SoundSource.PLAYERS, 1f, 1.6f);
            level.playSound(null, player, SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.35f, 1.9f);
        }
        return true;
    }

    /**
     * Deflect an incoming vanilla projectile while blade-parrying. The returned deflection sends
     * the shot back toward its owner (or along the view) at 1.2x speed, at least 1.2, with blade
     * feedback. Returns null outside the parry window or when the shot comes from behind.
     */
    public static ProjectileDeflection projectileParry(ServerPlayer player, Projectile projectile) {
        // Projectiles have their own window, PROJECTILE_PARRY_TICKS, measured with the same
        // parryTicks clock as melee parries.
        if (parryTicks(player) > OdmRules.PROJECTILE_PARRY_TICKS) return null;
        Vec3 incoming = projectile.getDeltaMovement();
        Vec3 facing = player.getViewVector(1.0f);
        // A shot moving along the view direction, with a positive dot, comes from behind and is
        // not deflected, and neither is a shot that is not moving.
        if (incoming.lengthSqr() < 1.0E-6 || incoming.normalize().dot(facing) > 0) return null;
        // The facing vector is captured now, when the parry is checked, and used later as the
        // return direction for shots with no usable owner.
        return (shot, deflector, random, power) -> {
            Entity owner = shot.getOwner();
            // There is a floor of 1.2 blocks per tick: a shot whose scaled speed comes out below
            // 1.2 leaves at exactly 1.2.
            double outgoingSpeed = Math.max(shot.getDeltaMovement().length() * OdmRules.REFLECT_SPEEDUP, 1.2);
            // The shot is aimed at the centre of its owner's box; with no owner, or when the owner
            // is the deflector itself, it goes along the captured facing.
            Vec3 direction = owner != null && owner != deflector
                    ? owner.getBoundingBox().getCenter().subtract(shot.position()).normalize() : facing;
            shot.setDeltaMovement(direction.scale(outgoingSpeed));
            // Marks the entity so the changed velocity is synced to clients.
            shot.needsSync = true;
            if (player.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.CRIT, shot.getX(), shot.getY(), shot.getZ(), 12,
                        0.15, 0.15, 0.15, 0.4);
                level.playSound(null, player, ModSounds.BLADE_SCRAPE, SoundSource.PLAYERS, 1f, 1.8f);
            }
        };
    }

    /** Shared weapon-driven timing for melee blocking, parries, and projectile deflection. */
    public static int parryTicks(Player player) {
        // Using a grip counts ticks since the use started; otherwise MAX_VALUE, which fails every
        // window check.
        int using = player.isUsingItem() && player.getUseItem().is(ModItems.GRIP)
                ? player.getTicksUsingItem() : Integer.MAX_VALUE;
        State state = player instanceof ServerPlayer sp ? STATES.get(sp.getUUID()) : null;
        // The smaller of the grip-use time and the time since the last ODM parry wins; max(0, ...)
        // keeps a future odmParry stamp from giving a negative count. Without state, only grip use
        // counts.
        return state == null ? using : Math.min(using, Math.max(0, player.tickCount - state.odmParry));
    }

    /** Current melee combo beat (0-2). */
    public static int comboStep(ServerPlayer player) {
        return state(player).comboStep;
    }

    /** Records a dash; targeted strikes within 10 ticks after it count as swinging. */
    public static void noteDash(ServerPlayer player) {
        state(player).lastDash = player.tickCount;
    }

    /** Whether the player is inside an invulnerability (i-frames) window. */
    public static boolean invulnerable(ServerPlayer player) {
        State s = STATES.get(player.getUUID());
        return s != null && s.invulnerable > 0;
    }

    static int invulnerableTicks(ServerPlayer player) {
        State s = STATES.get(player.getUUID());
        return s == null ? 0 : s.invulnerable;
    }

    public static boolean spinPassing(ServerPlayer player) {
        State s = STATES.get(player.getUUID());
        return s != null && s.spinPass > 0;
    }

    private static State state(ServerPlayer player) {
        // Creates the entry on first use; the map is only touched from the server thread, via the
        // registered events and the queued strike handler.
        return STATES.computeIfAbsent(player.getUUID(), id -> new State());
    }

    private static void tick(MinecraftServer server) {
        // Skips the loop when no player has combat state yet.
        if (STATES.isEmpty()) return;
        for (State s : STATES.values()) {
            if (s.cooldown > 0) s.cooldown--;
            // Invulnerability runs out one tick at a time here; invulnerable() reports true until
            // it reaches zero.
            if (s.invulnerable > 0) s.invulnerable--;
            if (s.spinPass > 0) s.spinPass--;
        }
    }

    // impact tracking for StrikeHit feedback across one resolve
    private static int impactHits;
    /**
     * Set if any target hit in the current strike ended up dead or dying.
     */
    private static boolean impactKill;
    /**
     * Position of the first impact in the current strike, used as the spot for particles, sound
     * and the StrikeHit payload.
     */
    private static net.minecraft.world.phys.Vec3 impactAt;

    static void strike(ServerPlayer player, OdmPayloads.Strike payload) {
        // Dodge requests travel on the strike payload but skip the impact reset and resolve
        // entirely.
        if (payload.kind() == OdmPayloads.Strike.DODGE) { dodge(player); return; }
        // The impact fields are static and shared by all players; they are reset before each
        // resolve, so they only reflect this strike.
        impactHits = 0;
        impactKill = false;
        impactAt = null;
        // Checked before resolving so a cooldown that resolve() starts can be told apart from one
        // already running.
        boolean freeStrike = state(player).cooldown == 0;
        resolve(player, payload);
        // A cooldown appearing across resolve() means a strike went through, and only then does
        // EndCages get the slash.
        if (freeStrike && state(player).cooldown > 0) EndCages.slash(player, payload);
        // feedback: sweep puff + crit sparks + hit sound, with a StrikeHit sent back to the striker
        if (impactHits > 0 && impactAt != null) {
            // Every kind except the plain cut counts as strong: more crit particles and a lower
            // sound pitch.
            boolean strong = payload.kind() != OdmPayloads.Strike.CUT;
            ServerLevel level = player.level();
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, impactAt.x, impactAt.y, impactAt.z, 1,
                    0, 0, 0, 0);
            level.sendParticles(ParticleTypes.CRIT, impactAt.x, impactAt.y, impactAt.z,
                    strong ? 14 : 8, 0.25, 0.3, 0.25, 0.35);
            level.playSound(null, impactAt.x, impactAt.y, impactAt.z,
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.7f, strong ? 0.8f : 1.05f);
            ServerPlayNetworking.send(player, new OdmPayloads.StrikeHit(
                    impactHits, strong, impactKill, impactAt.x, impactAt.y, impactAt.z));
        }
    }

    private static void resolve(ServerPlayer player, OdmPayloads.Strike payload) {
        // Strikes only resolve with ODM active, for a living player who is not a spectator.
        if (!OdmServer.isActive(player) || !player.isAlive() || player.isSpectator()) return;
        State state = state(player);
        if (state.cooldown > 0) return;
        // The requested side is preferred; a null result means neither hand has a bladed grip.
        var hand = bladeHand(player, payload.side());
        if (hand == null) return;
        // Side 1 asks for the off hand. If that fell back to the main hand because the off hand
        // has no blade, the main grip's spare stands in for the off-hand blade when one is
        // mounted.
        boolean spareSource = payload.side() == 1
                && hand == InteractionHand.MAIN_HAND
                && !hasBlade(player, InteractionHand.OFF_HAND)
                && !HarnessServer.spareBlade(player.getMainHandItem()).isEmpty();
        float factor = OdmRules.bladeStateFactor(bladeUses(player, hand, spareSource));
        // A factor of zero ends the strike early, before any cooldown, sound or wear.
        if (factor == 0) return;
        ServerLevel level = player.level();
        // Damage scales with horizontal speed and blade condition; each strike kind below applies
        // its own fractions.
        float base = OdmRules.BLADE_BASE_DAMAGE * OdmRules.bladeMultiplier(horizontalSpeed(player)) * factor;
        Vec3 look = player.getLookAngle();
        switch (payload.kind()) {
            case OdmPayloads.Strike.CUT -> {
                // swept() sorts the hits by alignment with the look, so the best-aimed target
                // takes full damage and the rest take half.
                List<LivingEntity> hits = swept(player, look, CUT_COS, OdmRules.CUT_REACH);
                if (!hits.isEmpty()) {
                    hit(player, level, hits.getFirst(), base);
                    for (LivingEntity extra : hits.subList(1, hits.size())) hit(player, level, extra, base * 0.5f);
                }
                boolean titanHit = titanImpacts(TitanCombat.cut(player, level, OdmRules.CUT_REACH, base, false));
                // Wear is only spent when a living target or a titan was hit; cobweb cutting below
                // costs nothing extra.
                if (!hits.isEmpty() || titanHit) spend(player, hand, spareSource, OdmRules.CUT_COST);
                cutCobwebs(player, level);
                // A plain cut is not a spin: it sets cooldown and sound, but no i-frames unless
                // the landing guard applies.
                finish(player, state, level, false, false, -1);
            }
            case OdmPayloads.Strike.DASH_CUT -> {
                // Dash cut only works from the ground; in the air the strike does nothing and no
                // cooldown starts.
                if (!player.onGround()) return;
                state.lastDash = player.tickCount;
                boolean hit = false;
                int firstHit = -1;
                // A 0.0 cosine accepts everything in the front half of the flattened look, out to
                // 5 blocks.
                for (LivingEntity target : swept(player, flat(look), SWEEP_COS, 5)) {
                    boolean struck = hitSpin(player, level, target, base, advance(player, target));
                    // Records the id of the first target actually struck, for the SpinPass
                    // payload.
                    if (struck && !hit) firstHit = target.getId();
                    hit |= struck;
                }
                hit |= titanImpacts(TitanCombat.spin(player, level, 3.2, base, true));
                if (hit) spend(player, hand, spareSource, OdmRules.DASH_CUT_COST);
                finish(player, state, level, true, hit, firstHit);
            }
            case OdmPayloads.Strike.GUIDED -> {
                Entity clicked = level.getEntity(payload.target());
                // A guided strike is live after a recent dash, with hooks out, or when
                // OdmRules.momentum reports enough movement.
                boolean live = player.tickCount - state.lastDash <= 10 || OdmServer.hasHooks(player)
                        || OdmRules.momentum(player.onGround(), player.getKnownMovement().length());
                if (clicked instanceof TitanEntity titan) {
                    TitanZones.Hit zone = live && titan.isAlive()
                            ? TitanCombat.aimed(player, titan, OdmRules.GUIDED_RANGE, payload.targetZone()) : null;
                    // No aimable zone, or too little link to pay, means no strike and no cooldown.
                    if (zone == null || !OdmLink.consume(player, 19)) return;
                    state.lastDash = player.tickCount;
                    boolean titanHit = titanImpact(TitanCombat.strike(player, level, titan, zone, base, false));
                    if (titanHit) spend(player, hand, spareSource, 2);
                    finish(player, state, level, true, titanHit, -1);
                } else if (live && clicked instanceof LivingEntity target
                        && validTarget(player, target)
                        && player.position().add(0, player.getBbHeight() * 0.5, 0).distanceTo(
                        target.position().add(0, target.getBbHeight() * 0.5, 0)) <= OdmRules.GUIDED_RANGE
                        && clearView(player, target)
                        && OdmLink.consume(player, 19)) {
                    state.lastDash = player.tickCount;
                    Vec3 push = advance(player, target);
                    LivingEntity second = null;
                    // A second target is accepted only if it differs from the first, is within 5
                    // blocks of it and 11 of the player, and is in clear view.
                    if (payload.target2() >= 0 && level.getEntity(payload.target2()) instanceof LivingEntity seen
                            && seen != target && validTarget(player, seen) && clearView(player, seen)
                            && seen.distanceTo(target) <= 5 && player.distanceTo(seen) <= 11) {
                        second = seen;
                    }
                    boolean hit = hitSpin(player, level, target, base, push);
                    int firstHit = hit ? target.getId() : -1;
                    // The second target takes full damage, with the same push as the first.
                    if (second != null && hitSpin(player, level, second, base, push)) {
                        if (!hit) firstHit = second.getId();
                        hit = true;
                    }
                    // Everything else in the front half-sweep takes half damage; both clicked
                    // targets are skipped so they are not hit twice.
                    for (LivingEntity adjacent : swept(player, flat(look), SWEEP_COS, 5)) {
                        if (adjacent != target && adjacent != second) {
                            boolean struck = hitSpin(player, level, adjacent, base * 0.5f, push);
                            if (struck && !hit) firstHit = adjacent.getId();
                            hit |= struck;
                        }
                    }
                    // Titans near the spin take half damage too; titans are never valid targets in
                    // the lists above.
                    hit |= titanImpacts(TitanCombat.spin(player, level, 3.2, base * 0.5f, false));
                    if (hit) spend(player, hand, spareSource, 2);
                    finish(player, state, level, true, hit, firstHit);
                }
            }
            case OdmPayloads.Strike.BLOCK -> {
                // Cutting any cobweb ends the block at once with a 10-tick cooldown and no blade
                // wear.
                if (cutCobwebs(player, level) > 0) { state.cooldown = 10; return; }
                // Unlike cutCobwebs, this ray uses collision shapes, so only blocks with collision
                // count as a blocking surface.
                BlockHitResult web = level.clip(new ClipContext(player.getEyePosition(),
                        player.getEyePosition().add(player.getLookAngle().scale(3.2)),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
                if (web.getType() != HitResult.Type.BLOCK) return;
                // A block sets its own 10-tick cooldown and does not call finish(), so it gives no
                // i-frames and no landing guard.
                spend(player, hand, spareSource, OdmRules.BLOCK_COST);
                state.cooldown = 10;
                level.playSound(null, player, ModSounds.BLADE_SCRAPE,
                        SoundSource.PLAYERS, 0.8f, 1f);
            }
            case OdmPayloads.Strike.ASSISTED -> {
                Entity clicked = level.getEntity(payload.target());
                if (clicked instanceof TitanEntity titan) {
                    // An assisted strike on a titan needs the player airborne, a latched hook, and
                    // a living titan; aiming uses a range of 5.
                    if (player.onGround() || !OdmServer.hasLatchedHook(player) || !titan.isAlive()) return;
                    TitanZones.Hit zone = TitanCombat.aimed(player, titan, 5, payload.targetZone());
                    if (zone == null || !OdmLink.consume(player, OdmRules.ASSIST_GAS)) return;
                    boolean titanHit = titanImpact(TitanCombat.strike(player, level, titan, zone, base, false));
                    if (titanHit) spend(player, hand, spareSource, 2);
                    finish(player, state, level, true, titanHit, -1);
                    // This runs after finish(), so the assist cooldown replaces the
                    // CUT_COOLDOWN_TICKS that finish() set.
                    state.cooldown = OdmRules.ASSIST_COOLDOWN_TICKS;
                    return;
                }
                if (player.onGround() || !OdmServer.hasLatchedHook(player)
                        || !(clicked instanceof LivingEntity target)
                        || !validTarget(player, target)
                        || !clearView(player, target)) return;
                Vec3 to = target.getBoundingBox().getCenter()
                        .subtract(player.getBoundingBox().getCenter());
                // OdmRules.assistWindow gets the player's speed, the speed component toward the
                // target, how closely the look lines up with the target, and the distance; gas is
                // only paid once the window holds.
                if (!OdmRules.assistWindow(player.getKnownMovement().length(),
                        player.getKnownMovement().dot(to.normalize()), look.dot(to.normalize()),
                        to.length()) || !OdmLink.consume(player, OdmRules.ASSIST_GAS)) return;
                Vec3 push = advance(player, target);
                boolean hit = hitSpin(player, level, target, base, push);
                int firstHit = hit ? target.getId() : -1;
                for (LivingEntity adjacent : swept(player, flat(look), SWEEP_COS, 5)) {
                    if (adjacent == target) continue;
                    boolean struck = hitSpin(player, level, adjacent, base * 0.5f, push);
                    if (struck && !hit) firstHit = adjacent.getId();
                    hit |= struck;
                }
                hit |= titanImpacts(TitanCombat.spin(player, level, 3.2, base * 0.5f, false));
                if (hit) spend(player, hand, spareSource, 2);
                finish(player, state, level, true, hit, firstHit);
                state.cooldown = OdmRules.ASSIST_COOLDOWN_TICKS;
                // A crit sound plays at 20 blocks per second or more horizontally, a strong-attack
                // sound below that.
                level.playSound(null, player, horizontalSpeed(player) >= 20
                        ? SoundEvents.PLAYER_ATTACK_CRIT : SoundEvents.PLAYER_ATTACK_STRONG,
                        SoundSource.PLAYERS, 0.6f, 1.1f);
            }
            case OdmPayloads.Strike.SWEEP -> {
                if (player.onGround() || !OdmServer.hasLatchedHook(player)) return;
                // Known movement is in blocks per tick, so the sweep needs at least 7 blocks per
                // second (0.35 per tick).
                if (player.getKnownMovement().length() * 20 < 7) return;
                List<LivingEntity> targets = new java.util.ArrayList<>();
                // The inflated box is a fast prefilter; the distance test below trims it to a
                // sphere of SWEEP_RADIUS around the player's centre.
                for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                        player.getBoundingBox().inflate(OdmRules.SWEEP_RADIUS), entity ->
                                entity != player && entity.isAlive() && validTarget(player, entity))) {
                    if (target.getBoundingBox().getCenter().distanceTo(
                            player.getBoundingBox().getCenter()) <= OdmRules.SWEEP_RADIUS && clearView(player, target)) {
                        targets.add(target);
                    }
                }
                boolean hitTitan = !TitanCombat.near(player, OdmRules.SWEEP_RADIUS).isEmpty();
                // Precedence reads as (no targets and no titan) or the link fails, so gas is only
                // consumed when there is something to sweep.
                if (targets.isEmpty() && !hitTitan || !OdmLink.consume(player, OdmRules.SWEEP_GAS)) return;
                boolean hit = false;
                int firstHit = -1;
                for (LivingEntity target : targets) {
                    if (hitSpin(player, level, target, base * OdmRules.SWEEP_DAMAGE, advance(player, target))) {
                        if (!hit) firstHit = target.getId();
                        hit = true;
                    }
                }
                hit |= titanImpacts(TitanCombat.spin(player, level, OdmRules.SWEEP_RADIUS, base * OdmRules.SWEEP_DAMAGE, false));
                // The sweep wears the blade by one use however many targets it hit.
                if (hit) spend(player, hand, spareSource, 1);
                finish(player, state, level, true, hit, firstHit);
            }
            default -> { }
        }
    }

    private static void finish(ServerPlayer player, State state, ServerLevel level, boolean spin,
                               boolean hit, int firstHit) {
        // Every finished strike sets the standard cooldown; ASSISTED overwrites it afterwards.
        state.cooldown = OdmRules.CUT_COOLDOWN_TICKS;
        level.playSound(null, player, spin ? ModSounds.BLADE_CUT : ModSounds.ODM_CUT,
                SoundSource.PLAYERS, 0.8f, 1.1f);
        if (spin) {
            // A spin that hit gives SPIN_HIT_IFRAME_TICKS of invulnerability, a miss gives 6; max
            // keeps any longer window running.
            state.invulnerable = Math.max(state.invulnerable, hit ? OdmRules.SPIN_HIT_IFRAME_TICKS : 6);
            if (hit) {
                state.spinPass = OdmRules.SPIN_PASS_TICKS; // spin pass lasts 10 ticks; the client is told via SpinPass
                ServerPlayNetworking.send(player,
                        new OdmPayloads.SpinPass(state.spinPass, firstHit));
            }
        }
        // landing guard: diving fast while airborne with ground close below
        if (!player.onGround() && player.getKnownMovement().y < DIVE_SPEED && groundBelow(player)) {
            OdmServer.guardLanding(player);
            state.invulnerable = Math.max(state.invulnerable, OdmRules.LANDING_IFRAME_TICKS);
        }
    }

    private static boolean hit(ServerPlayer player, ServerLevel l, LivingEntity target, float amount) {
        // Hurts the target and, when damage landed, records it in the shared impact fields.
        return impact(target, hurt(player, l, target, amount));
    }

    private static boolean hurt(ServerPlayer player, ServerLevel level, LivingEntity target, float amount) {
        // Ender dragons go through DragonState.cut instead of ordinary damage.
        return target instanceof EnderDragon dragon
                ? DragonState.cut(player, level, dragon, amount)
                : target.hurtServer(level, player.damageSources().playerAttack(player), amount);
    }

    private static boolean impact(LivingEntity target, boolean hurt) {
        if (!hurt) return false;
        // Only the first impact sets the feedback position; later hits just add to the count and
        // the kill flag.
        if (impactAt == null) impactAt = target.getBoundingBox().getCenter();
        impactHits++;
        impactKill |= target.isDeadOrDying();
        return true;
    }

    private static boolean titanImpacts(java.util.List<TitanCombat.Strike> strikes) {
        boolean hit = false;
        // |= keeps recording every strike in the list, not just the first.
        for (TitanCombat.Strike strike : strikes) hit |= titanImpact(strike);
        return hit;
    }

    private static boolean titanImpact(TitanCombat.Strike strike) {
        // A null strike is a miss and leaves the impact fields untouched.
        if (strike == null) return false;
        if (impactAt == null) impactAt = strike.at();
        impactHits++;
        impactKill |= strike.killed();
        return true;
    }

    private static boolean hitSpin(ServerPlayer player, ServerLevel level, LivingEntity target,
                                   float amount, Vec3 push) {
        boolean hit = impact(target, hurt(player, level, target, amount));
        // Knockback only applies when the push has a horizontal part; advance() can return a zero
        // vector.
        if (hit && push.horizontalDistanceSqr() > 1.0E-8) {
            // Knockback pushes against the given vector, so the negated push carries the target
            // along the player's direction of travel.
            target.knockback(0.4, -push.x, -push.z, player.damageSources().playerAttack(player), 0.0f);
        }
        return hit;
    }

    private static Vec3 advance(ServerPlayer player, LivingEntity target) {
        // The push follows the player's horizontal motion; when the player is nearly still, it
        // falls back to the direction toward the target.
        Vec3 knownMovement = player.getKnownMovement();
        Vec3 push = new Vec3(knownMovement.x, 0, knownMovement.z);
        if (push.lengthSqr() < 1.0E-6) {
            Vec3 toTarget = target.position().subtract(player.position());
            push = new Vec3(toTarget.x, 0, toTarget.z);
        }
        // If both are zero (target at the same x and z), normalizing yields a zero vector and
        // hitSpin skips the knockback.
        return push.normalize();
    }

    /** Entities inside the look cone (swept cut) within reach, most in line with the look first. */
    private static List<LivingEntity> swept(ServerPlayer player, Vec3 look, double cos, double reach) {
        // Measured from the middle of the player's body rather than the eyes, to the middle of
        // each target.
        Vec3 eye = player.position().add(0, player.getBbHeight() * 0.5, 0);
        AABB box = player.getBoundingBox().inflate(reach);
        List<LivingEntity> result = new java.util.ArrayList<>();
        for (LivingEntity living : player.level().getEntitiesOfClass(LivingEntity.class, box,
                entity -> validTarget(player, entity))) {
            Vec3 to = living.position().add(0, living.getBbHeight() * 0.5, 0).subtract(eye);
            double distance = to.length();
            // Reach is widened by half the target's width, so large mobs at the edge still count;
            // a blocked line of sight removes them.
            if (distance > reach + living.getBbWidth() * 0.5 || !clearView(player, living)) continue;
            // A target almost at the same point is accepted whatever its angle, since its
            // direction cannot be normalized.
            if (distance < 1.0E-4 || to.normalize().dot(look) >= cos) result.add(living);
        }
        // Sorting on the negated dot puts the most directly aimed target first; CUT relies on that
        // order to pick its full-damage target.
        result.sort(java.util.Comparator.comparingDouble(
                target -> -target.position().subtract(eye).normalize().dot(look)));
        return result;
    }

    private static boolean clearView(ServerPlayer player, LivingEntity target) {
        Vec3 aim = target.position().add(0, target.getBbHeight() * 0.5, 0);
        var result = player.level().clip(new ClipContext(player.getEyePosition(), aim,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Any colliding block between the eyes and the target's middle blocks the view; fluids are
        // ignored.
        return result.getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    private static boolean validTarget(ServerPlayer player, LivingEntity target) {
        // Players and titans are never valid here; titans are handled separately through
        // TitanCombat.
        return target != player && target.isAlive() && !(target instanceof Player)
                && !(target instanceof TitanEntity);
    }

    private static double horizontalSpeed(ServerPlayer player) {
        // Known movement is per tick, so multiplying by 20 gives blocks per second: 0.5 per tick
        // is 10.
        return player.getKnownMovement().horizontalDistance() * 20.0;
    }

    private static Vec3 flat(Vec3 look) {
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // When looking straight up or down there is no horizontal part, so the original look is
        // returned unflattened.
        return flat.lengthSqr() < 1.0E-6 ? look : flat.normalize();
    }

    private static net.minecraft.world.InteractionHand bladeHand(ServerPlayer player, int side) {
        // Side 0 asks for the main hand, anything else for the off hand; the other hand is the
        // fallback.
        var wanted = side == 0 ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        var other = wanted == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        if (hasBlade(player, wanted)) return wanted;
        return hasBlade(player, other) ? other : null;
    }

    private static boolean hasBlade(ServerPlayer player, net.minecraft.world.InteractionHand h) {
        ItemStack grip = player.getItemInHand(h);
        // A bladed grip needs any mounted blade, including a broken one; the wear factor decides
        // later whether it still does damage.
        return grip.is(ModItems.GRIP) && !HarnessServer.mountedBlade(grip).isEmpty();
    }

    private static void spend(ServerPlayer player, InteractionHand hand, boolean spare, int uses) {
        ItemStack grip = player.getItemInHand(hand);
        ItemStack active = HarnessServer.mountedBlade(grip);
        ItemStack backup = HarnessServer.spareBlade(grip);
        ItemStack blade = spare ? backup : active;
        // Uses add up on the chosen blade's own component; a blade with none starts at 0.
        int used = blade.getOrDefault(HarnessComponents.BLADE_USES, 0) + uses;
        // Reaching BLADE_HITS breaks the blade: if the active blade breaks, the spare moves into
        // the active slot; if the spare breaks, the active stays and the spare slot empties.
        if (used >= OdmRules.BLADE_HITS) {
            if (spare) HarnessServer.mountPair(grip, active, ItemStack.EMPTY);
            else HarnessServer.mountPair(grip, backup, ItemStack.EMPTY);
            player.level().playSound(null, player, net.minecraft.sounds.SoundEvents.ITEM_BREAK.value(),
                    SoundSource.PLAYERS, 0.8f, 1f);
            if (player.level() instanceof ServerLevel l) {
                l.sendParticles(new net.minecraft.core.particles.ItemParticleOption(
                                net.minecraft.core.particles.ParticleTypes.ITEM, ModItems.BLADE_BROKEN),
                        player.getX(), player.getY() + player.getBbHeight() * 0.55,
                        player.getZ(), 8, 0.25, 0.25, 0.25, 0.12);
            }
            // A broken blade is removed rather than rewritten, so the worn-stack step below is
            // skipped.
            return;
        }
        // The blade is rebuilt as the item for its new wear stage, carrying the use count; for
        // example 3 uses plus 2 gives a stack of bladeItem(5) holding 5.
        ItemStack worn = new ItemStack(bladeItem(used));
        worn.set(HarnessComponents.BLADE_USES, used);
        // Only the slot that was spent changes; the other blade is put back as it was.
        if (spare) HarnessServer.mountPair(grip, active, worn);
        else HarnessServer.mountPair(grip, worn, backup);
    }

    /** Blade-wear hook for other mechanics; picks the hand and blade the same way a strike does. */
    static void wearBlade(ServerPlayer player, int side, int uses) {
        InteractionHand hand = bladeHand(player, side);
        if (hand == null) return;
        // Same spare rule as resolve(): an off-hand request that fell back to the main grip wears
        // the spare when there is one.
        boolean spare = side == 1 && hand == InteractionHand.MAIN_HAND
                && !hasBlade(player, InteractionHand.OFF_HAND)
                && !HarnessServer.spareBlade(player.getMainHandItem()).isEmpty();
        spend(player, hand, spare, uses);
    }

    private static int bladeUses(ServerPlayer player, InteractionHand hand, boolean spare) {
        ItemStack grip = player.getItemInHand(hand);
        // Reads the use count of the spare or the mounted blade, 0 when unset; this count drives
        // OdmRules.bladeStateFactor.
        return (spare ? HarnessServer.spareBlade(grip) : HarnessServer.mountedBlade(grip))
                .getOrDefault(HarnessComponents.BLADE_USES, 0);
    }

    public static net.minecraft.world.item.Item bladeItem(int uses) {
        // Thresholds are checked from the worst stage down, so the first one reached decides the
        // item.
        if (uses >= OdmRules.BLADE_BROKEN_AT) return ModItems.BLADE_BROKEN;
        if (uses >= OdmRules.BLADE_CRACKED_AT) return ModItems.BLADE_CRACKED;
        if (uses >= OdmRules.BLADE_CHIPPED_AT) return ModItems.BLADE_CHIPPED;
        return ModItems.BLADE_NEW;
    }

    /** Landing check: a clip straight down within 8 blocks. */
    private static boolean groundBelow(ServerPlayer player) {
        Vec3 from = player.position();
        // The ray starts at the feet, so LANDING_GROUND is measured from the feet down.
        var result = player.level().clip(new ClipContext(from, from.add(0, -LANDING_GROUND, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return result.getType() != net.minecraft.world.phys.HitResult.Type.MISS;
    }

    public static void odmParry(ServerPlayer player) {
        State state = state(player);
        // The guard flag is set on every call, even when the cooldown or a missing blade pair
        // prevents a new parry below.
        state.odmGuard = true;
        if (player.tickCount - state.odmParry < OdmRules.ODM_PARRY_COOLDOWN || !GripItem.hasPair(player)) return;
        // Stamping the tick restarts the parryTicks clock at zero, which opens the parry and
        // projectile windows.
        state.odmParry = player.tickCount;
        player.level().playSound(null, player, ModSounds.BLADE_SCRAPE, SoundSource.PLAYERS, 0.5f, 1.9f);
    }

    public static void odmGuardStop(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        // Uses get so releasing the guard never creates state.
        if (state != null) state.odmGuard = false;
    }

    /**
     * Directional ODM guard: while guarding with a blade pair past the parry window, hits from the
     * front take 10% damage and wear the main-hand blade.
     */
    public static float guardDamage(ServerPlayer player, DamageSource source, float damage) {
        State state = STATES.get(player.getUUID());
        // The guard only applies after the parry window has passed; inside it, parry() handles the
        // hit instead. Shield-bypassing damage is never reduced.
        if (state == null || !state.odmGuard || !OdmServer.isActive(player)
                || !GripItem.hasPair(player)
                || parryTicks(player) <= OdmRules.PARRY_TICKS || source.is(DamageTypeTags.BYPASSES_SHIELD)) return damage;
        // Falls back to the source entity's position when the damage has no source position; with
        // neither, damage is unchanged.
        Vec3 incoming = source.getSourcePosition();
        if (incoming == null && source.getEntity() != null) incoming = source.getEntity().position();
        if (incoming == null) return damage;
        Vec3 toSource = incoming.subtract(player.position()).multiply(1, 0, 1);
        Vec3 facing = player.getViewVector(1).multiply(1, 0, 1).normalize();
        // Sources behind the player get no reduction; a source straight above or below counts as
        // in front.
        if (toSource.lengthSqr() > 1.0E-6 && toSource.normalize().dot(facing) < 0) return damage;
        // Each guarded hit wears the main-hand blade by one use, whatever the damage amount.
        spend(player, InteractionHand.MAIN_HAND, false, 1);
        return damage * OdmRules.GUARD_DAMAGE_TAKEN;
    }
}
