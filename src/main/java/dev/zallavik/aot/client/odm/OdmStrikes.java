package dev.zallavik.aot.client.odm;

import dev.zallavik.aot.ModItems;
import dev.zallavik.aot.client.odm.feel.OdmCameraFeel;
import dev.zallavik.aot.client.odm.feel.PlayerPoses;
import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.harness.HarnessComponents;
import dev.zallavik.aot.harness.HarnessServer;
import dev.zallavik.aot.odm.OdmLink;
import dev.zallavik.aot.odm.OdmPayloads;
import dev.zallavik.aot.odm.OdmRules;
import dev.zallavik.aot.odm.OdmStrikeOrder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Client - la coupe, sa charge et son lancer. Poses : {@link PlayerPoses}. */
public final class OdmStrikes {
    private OdmStrikes() {}

    /**
     * Mark radius in blocks. The entity query inflates a box, so it is checked per axis, and the
     * locked target is checked again by true distance.
     */
    private static final double MARK_RANGE = 16.0;
    /**
     * At 2 blocks per tick a guided strike needs ceil(distance / 2) ticks, clamped to 1..5. A
     * 10-block reach therefore takes 5 ticks.
     */
    private static final double DASH_SPEED = 2.0; // b/tick, lunge fixe
    private static final int DASH_CUT_TICKS = 3;
    private static final int MAX_MARKERS = 4;
    private static final int RESCAN_TICKS = 5;
    private static List<LivingEntity> marked = List.of();
    private static int rescan;

    /** Annule l'attaque vanilla (bloc et entité) tant que l'ODM capture le clic. */
    public static void register() {
        AttackBlockCallback.EVENT.register((player, level, hand, pos, face) ->
                capturesAttack() ? InteractionResult.FAIL : InteractionResult.PASS);
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                capturesAttack() ? InteractionResult.FAIL : InteractionResult.PASS);
    }

    /** Vrai si une roue radiale ou la poignée à lame capture le clic d'attaque. */
    public static boolean capturesAttack() {
        if (BeltRadialMenu.consumesAttack() || ConsumablesRadialMenu.consumesAttack()) return true;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !OdmClient.hasGripInMainHand()) return false;
        return OdmRules.capturesVanillaAttack(OdmClient.capturesInput(), hasBlade(player));
    }

    /** Attack key state from the previous tick. */
    private static boolean attackWas;
    /** Set for the whole press once it is handled as a guided strike or a block hit. */
    private static boolean guidedPress;
    /** Ticks the attack has been held since the press. */
    private static int charge;
    private static int cooldown;
    /** Côté de la prochaine coupe, alterné à chaque envoi. */
    private static int side;
    private static int lastSide;

    /** Per-tick handling of the attack key for strikes. */
    public static void tick(net.minecraft.client.Minecraft mc, LocalPlayer player, boolean live) {
        refreshMarked(player);
        // Dropping the grip clears the press so that a later release cannot fire a cut.
        if (!OdmClient.hasGripInMainHand()) { guidedPress = false; attackWas = false; charge = 0; PlayerPoses.cancelCharge(); return; }
        // Cooldown still counts down while not live, as long as the grip is in hand.
        if (cooldown > 0) cooldown--;
        if (!live) { attackWas = false; charge = 0; guidedPress = false; PlayerPoses.cancelCharge(); return; }

        final boolean swinging = OdmClient.isSwinging();
        final boolean special = OdmClient.canSpecial(player);
        final boolean attack = mc.options.keyAttack.isDown() && hasBlade(player);
        // Orbiting takes over the whole press. guidedPress keeps the release from also firing a
        // cut.
        if (attack && OdmClient.orbiting(player)) {
            guidedPress = true;
            // En orbite : coupe tournante si assez rapide et un mob est proche.
            if (cooldown == 0 && bladeFactor(player) > 0f && OdmLink.hasGas(player, 6)
                    && player.getDeltaMovement().length() * 20.0 >= 7.0
                    && !mobs(player, 3.5).isEmpty()) {
                send(player, 7, 0);
                cooldown = 10;
            }
            attackWas = attack;
            return;
        }
        // Only a fresh press zips, and only toward a hooked mob. The zip costs the same 19 gas as
        // a guided strike.
        if (attack && !attackWas && !OdmClient.zipping() && cooldown == 0) {
            LivingEntity hooked = OdmClient.hookedMob(player);
            if (hooked != null && bladeFactor(player) > 0f && OdmLink.hasGas(player, 19)) {
                OdmClient.zip(hooked);
                guidedPress = true;
                attackWas = attack;
                return;
            }
        }

        if (attack && !attackWas) {
            charge = 0;
            LivingEntity target = special ? aimed(player) : null;
            // guided() returns true even when nothing is sent, so the press counts as handled.
            // Only a lack of gas lets it fall through to a block hit or a cut.
            guidedPress = target != null && guided(player, target, pairedWith);
            // Clic sur un bloc : frappe de type 4 envoyée au serveur.
            if (!guidedPress && mc.hitResult != null && mc.hitResult.getType() == HitResult.Type.BLOCK) {
                guidedPress = true;
                if (cooldown == 0) send(player, 4, 0);
            }
            // Sinon la pose de coupe se prépare; la coupe part au relâchement.
            if (!guidedPress && cooldown == 0) PlayerPoses.prepareCut(player);
        } else if (attack) {
            charge++;
        } else if (attackWas && !guidedPress) {
            // Release of an unguided press. OdmRules picks a grounded dash cut or a plain cut from
            // the held ticks.
            if (OdmRules.groundCharge(charge, player.onGround(), swinging)) dashCut(player);
            else cut(player);
        }
        attackWas = attack;
    }

    public static boolean assisted(LocalPlayer player, int target) {
        if (cooldown > 0 || !hasBlade(player) || bladeFactor(player) == 0f) return false;
        // send() has already flipped side, so the spin fallback reads the side of the next strike.
        // When exactly one hook is latched, that hook chooses the direction instead.
        send(player, 5, target);
        PlayerPoses.assistedSpin(player, OdmClient.hookLatched(0) != OdmClient.hookLatched(1)
                ? OdmClient.hookLatched(0) : side == 0);
        // Set after send() so that it overrides the 10-tick cooldown that send() applies.
        cooldown = OdmRules.ASSIST_COOLDOWN_TICKS;
        return true;
    }

    private static void cut(LocalPlayer player) {
        if (cooldown > 0 || bladeFactor(player) == 0f) return;
        send(player, 1, 0);
    }

    private static void dashCut(LocalPlayer player) {
        if (cooldown > 0 || !player.onGround() || OdmClient.isSwinging() || bladeFactor(player) == 0f) return;
        Vec3 look = player.getLookAngle();
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // When looking straight up or down the flat vector is near zero, so there is no lunge, but
        // the cut is still sent.
        if (flat.lengthSqr() > 1.0e-6) OdmClient.lunge(player, flat.normalize().scale(DASH_SPEED), DASH_CUT_TICKS);
        send(player, 2, 0);
    }

    /** Plongée : en chute rapide, frappe le mob visible le plus proche dans un
     *  cône de 50° sous le joueur. */
    public static boolean tryDive(LocalPlayer player) {
        Vec3 v = player.getDeltaMovement();
        // The player must be falling faster than 7 b/s (v.y below -0.35 per tick). The dive also
        // needs 19 gas.
        if (player.onGround() || v.y * 20.0 > -7.0 || !hasBlade(player)
                || cooldown > 0 || bladeFactor(player) == 0f || !OdmLink.hasGas(player, 19)) {
            return false;
        }
        double cos = Math.cos(Math.toRadians(OdmRules.DIVE_CONE_DEGREES));
        LivingEntity best = null;
        // Only mobs strictly nearer than 10 blocks can win.
        double bestDistance = 10.0;
        for (LivingEntity living : mobs(player, 10.0)) {
            if (aquatic(living)) continue;
            Vec3 to = center(living).subtract(center(player));
            double distance = to.length();
            // normalize().y <= -cos 50°, about -0.643, keeps targets within 50° of straight down.
            if (distance < bestDistance && to.normalize().y <= -cos && visible(player, living)) {
                best = living;
                bestDistance = distance;
            }
        }
        if (best == null) return false;
        Vec3 to = center(best).subtract(center(player));
        // For example, 7 blocks gives ceil(3.5) = 4 ticks.
        int ticks = Math.clamp((int) Math.ceil(to.length() / DASH_SPEED), 1, 5);
        LivingEntity target = best;
        OdmStrikeOrder.guided(() -> send(player, 3, target.getId()),
                () -> OdmClient.lungeThrough(player,
                        to.normalize().scale(DASH_SPEED), ticks, new Vec3(0, -0.15, 0)));
        return true;
    }

    /** Strike at the end of a zip, leaving with 80% of the current velocity. */
    static void zipStrike(LocalPlayer player, LivingEntity target) {
        if (cooldown > 0 || bladeFactor(player) == 0f) return;
        Vec3 to = center(target).subtract(center(player));
        Vec3 exit = player.getDeltaMovement().scale(0.8);
        OdmStrikeOrder.guided(() -> send(player, 3, target.getId()),
                () -> OdmClient.lungeThrough(player,
                        to.normalize().scale(DASH_SPEED), 2, exit));
    }

    /** Seconde cible associée à la cible visée par {@link #aimed}, ou null. */
    private static LivingEntity pairedWith;

    /**
     * Returns true when the press is settled, whether or not a strike left. Returns false only
     * when out of gas.
     */
    private static boolean guided(LocalPlayer player, LivingEntity target, LivingEntity second) {
        if (cooldown > 0 || bladeFactor(player) == 0f) return true;
        Vec3 aimPoint = second == null ? center(target)
                : center(target).add(center(second)).scale(0.5);
        Vec3 to = aimPoint.subtract(center(player));
        double distance = to.length();
        if (distance > OdmRules.GUIDED_RANGE) {
            return true; // rien ne part, rien ne frappe, rien à consommer
        }
        if (!OdmLink.hasGas(player, 19)) {
            player.sendOverlayMessage(Component.translatable("kiwy_aot.odm.no_gas"));
            return false;
        }
        // Examples: 3 blocks gives 2 ticks, 10 blocks gives 5 ticks.
        int ticks = Math.clamp((int) Math.ceil(distance / DASH_SPEED), 1, 5);
        // Exit keeps the current direction and speed, with a speed of at least 0.35.
        final Vec3 before = player.getDeltaMovement();
        final double keep = Math.max(before.length(), 0.35);
        // Below 0.01 blocks per tick (lengthSqr 1e-4) the current heading is unreliable, so the
        // exit follows the strike direction.
        final Vec3 exitDir = before.lengthSqr() > 1.0e-4 ? before.normalize() : to.normalize();
        final Vec3 exit = exitDir.scale(keep);
        OdmStrikeOrder.guided(
                () -> send(player, 3, target.getId(), second == null ? -1 : second.getId()),
                () -> OdmClient.lungeThrough(player, to.normalize().scale(DASH_SPEED), ticks, exit));
        return true;
    }

    private static void send(LocalPlayer player, int kind, int target) { send(player, kind, target, -1); }
    private static void send(LocalPlayer player, int kind, int target, int target2) {
        // A block hit (kind 4) leaves the camera alone and plays no slash or reaction.
        if (kind != 4) OdmTargetLock.pauseCameraForAttackPass(player);
        OdmCameraFeel.cut(); // le tremblement part sur chaque envoi
        PlayerPoses.cut(player);
        // Seules les frappes 3 et 5 visent une entité verrouillée.
        int targetZone = kind == 3 || kind == 5 ? lockedZone(target) : -1;
        ClientPlayNetworking.send(new OdmPayloads.Strike(kind, side, target, target2, targetZone));
        if (kind != 4) FriendlyReactions.reactToStrike(player);
        if (kind != 4) OdmImpact.slash(player, side); // geste local, sans attendre l'action
        // lastSide holds the side just sent. side already points to the next strike.
        lastSide = side;
        side = 1 - side;
        // Every send starts a 10-tick cooldown. Callers may raise it afterwards.
        cooldown = 10;
    }

    public static void reset() { guidedPress = false; attackWas = false; side = 0; cooldown = 0; charge = 0; marked = java.util.List.of(); rescan = 0; PlayerPoses.cancelCharge(); }
    static int lastSide() { return lastSide; }

    /** Vrai pendant un appui d'attaque qui n'est pas une frappe guidée. */
    public static boolean isCharging() {
        return attackWas && !guidedPress;
    }

    /** Target for a guided strike: the counter target, then the locked target,
     *  then the marked mob nearest the screen center. May set {@link #pairedWith}
     *  to a second nearby mob for a paired cut. */
    static LivingEntity aimed(LocalPlayer player) {
        // Cleared on every call, so pairedWith only ever describes the latest aim.
        pairedWith = null;
        // Priority is the counter target, then the locked target, then the marked mob nearest the
        // screen center. Each must be within 10 blocks.
        if (player.level().getEntity(FootDodge.counterTarget(player)) instanceof LivingEntity countered
                && countered.isAlive()
                && center(countered).distanceTo(center(player)) <= OdmRules.GUIDED_RANGE
                && visible(player, countered)) {
            return countered;
        }
        LivingEntity locked = OdmTargetLock.target();
        if (locked != null && center(locked).distanceTo(center(player)) <= OdmRules.GUIDED_RANGE
                && OdmTargetLock.visible(player, locked)) {
            return locked;
        }
        LivingEntity best = null;
        LivingEntity second = null;
        double bestDistance = Double.MAX_VALUE;
        double secondDistance = Double.MAX_VALUE;
        var mc = Minecraft.getInstance();
        double aspect = (double) mc.getWindow().getWidth() / mc.getWindow().getHeight();
        for (LivingEntity living : marked) {
            if (!living.isAlive() || center(living).distanceTo(center(player)) > OdmRules.GUIDED_RANGE) continue;
            Vec3 point = project(living);
            if (point == null) continue;
            // Distance au centre de l'écran, corrigée du rapport d'aspect.
            double d = Math.hypot(point.x * aspect, point.y);
            if (d > radiusNdc()) continue;
            // Keeps the two nearest to the center. A new best pushes the old best down to second.
            if (d < bestDistance) {
                second = best;
                secondDistance = bestDistance;
                best = living;
                bestDistance = d;
            } else if (d < secondDistance) {
                second = living;
                secondDistance = d;
            }
        }
        if (best == null || second == null) return best;
        // Pair only when the two are close enough and the midpoint is unobstructed.
        Vec3 eye = center(player);
        double gap = center(best).distanceTo(center(second));
        double depth = Math.abs(center(best).distanceTo(eye)
                - center(second).distanceTo(eye));
        Vec3 middle = center(best).add(center(second)).scale(0.5);
        boolean clear = player.level().clip(new ClipContext(player.getEyePosition(), middle,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
                .getType() == HitResult.Type.MISS;
        if (OdmRules.pairable(gap, depth) && clear) pairedWith = second;
        return best;
    }

    /** Projection écran (NDC) d'une entité, null si hors champ ou derrière. */
    static Vec3 project(LivingEntity living) {
        // x and y are in -1..1 when on screen. Points past the far side are not dropped here.
        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        // Relative to the camera so the float transform keeps its precision.
        Vec3 relative = center(living).subtract(camera.position());
        Vector4f clip = camera.getViewRotationProjectionMatrix(new Matrix4f()).transform(
                new Vector4f((float) relative.x, (float) relative.y, (float) relative.z, 1f));
        // w <= 0 means behind the camera. z < -w means in front of the near plane.
        if (clip.w <= 0f || clip.z < -clip.w) return null; // derrière / hors gl-clip
        return new Vec3(clip.x / clip.w, clip.y / clip.w, clip.z / clip.w);
    }

    /** Rayon d'acquisition en NDC : un cône de 10° autour du centre de l'écran. */
    static double radiusNdc() {
        // Turns a 10° cone into NDC using the vertical FOV. With 70° FOV, tan 10° / tan 35° ≈
        // 0.252.
        return Math.tan(Math.toRadians(OdmRules.MARKER_DEGREES))
                / Math.tan(Math.toRadians(Minecraft.getInstance()
                        .gameRenderer.mainCamera().getFov() * 0.5));
    }

    static boolean visible(LocalPlayer player, LivingEntity living) {
        return player.level().clip(new ClipContext(player.getEyePosition(), center(living),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
                .getType() == HitResult.Type.MISS;
    }

    static int markerColor(LocalPlayer player, LivingEntity living) {
        return OdmRules.guidedMarkerColor(center(living).distanceTo(center(player)),
                player.getDeltaMovement().horizontalDistance() * 20.0, bladeFactor(player), living.getHealth());
    }

    /** Anneau sur chaque mob marqué; couronne sur la cible visée (et sa paire)
     *  quand la frappe est prête, croix au milieu d'une paire. */
    static void renderMarkers(GuiGraphicsExtractor g) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || !OdmClient.isActive() || !OdmClient.hasGripInMainHand()
                || !OdmClient.canSpecial(player) || !hasBlade(player)) return;
        LivingEntity selected = aimed(player);
        LivingEntity paired = pairedWith;
        // A radius of 0.252 with a GUI height of 240 gives about 30 pixels. The minimum is 6.
        int radius = Math.max(6, (int) Math.round(radiusNdc() * g.guiHeight() / 2.0));
        int[] offsets = ring(radius);
        for (LivingEntity living : marked) {
            if (!living.isAlive()) continue;
            Vec3 point = project(living);
            if (point == null) continue;
            int x = (int) Math.round((point.x + 1.0) * g.guiWidth() / 2.0);
            // NDC y points up and GUI y points down, hence 1 - y.
            int y = (int) Math.round((1.0 - point.y) * g.guiHeight() / 2.0);
            int color = 0xFF000000 | markerColor(player, living);
            spans(g, x, y, shadowRing(radius), 0xB0202020);
            spans(g, x, y, offsets, color);
            boolean ready = cooldown == 0 && OdmLink.hasGas(player, 19);
            // The crown appears only on the aimed mob or its pair, and only when a strike could
            // leave now.
            if ((living != selected && living != paired) || !ready) continue;
            spans(g, x, y, annulus(radius + 1.5, radius + 2.5), color);
            // The dot marks a single target. A pair gets a cross at the midpoint instead.
            if (paired == null) g.fill(x - 2, y - 2, x + 3, y + 3, color);
        }
        if (selected != null && paired != null && cooldown == 0) {
            Vec3 a = project(selected);
            Vec3 b = project(paired);
            if (a != null && b != null) {
                int mx = (int) Math.round(((a.x + b.x) / 2.0 + 1.0) * g.guiWidth() / 2.0);
                int my = (int) Math.round((1.0 - (a.y + b.y) / 2.0) * g.guiHeight() / 2.0);
                int color = 0xFF000000 | markerColor(player, selected);
                g.fill(mx - 3, my - 1, mx + 4, my + 2, color);
                g.fill(mx - 1, my - 3, mx + 2, my + 4, color);
            }
        }
    }

    /** Marque les mobs visibles les plus proches (plus la cible verrouillée),
     *  recalculé tous les RESCAN_TICKS ticks. */
    private static void refreshMarked(LocalPlayer player) {
        if (!OdmClient.isActive() || !OdmClient.hasGripInMainHand()
                || !OdmClient.canSpecial(player) || !hasBlade(player)) {
            marked = List.of();
            rescan = 0;
            return;
        }
        // Scans on the first tick, then skips 4 ticks, so it runs every RESCAN_TICKS ticks.
        if (rescan-- > 0) return;
        rescan = RESCAN_TICKS - 1;
        Vec3 eye = center(player);
        ArrayList<LivingEntity> near = new ArrayList<>();
        for (LivingEntity living : mobs(player, MARK_RANGE)) {
            if (!aquatic(living)) near.add(living);
        }
        near.sort(Comparator.comparingDouble(mob -> center(mob).distanceToSqr(eye)));
        ArrayList<LivingEntity> picked = new ArrayList<>(MAX_MARKERS);
        // Nearest first, with raycasts only until MAX_MARKERS are visible.
        for (LivingEntity living : near) {
            if (picked.size() >= MAX_MARKERS) break;
            if (visible(player, living)) picked.add(living);
        }
        LivingEntity locked = OdmTargetLock.target();
        // The locked target may go past the cap, giving at most 5 markers. mobs() skips Titans, so
        // a locked Titan is only marked here.
        if (locked != null && !picked.contains(locked) && locked.isAlive()
                && center(locked).distanceTo(eye) <= MARK_RANGE && visible(player, locked)) {
            picked.add(locked);
        }
        marked = picked;
    }

    private static boolean aquatic(LivingEntity living) {
        MobCategory category = living.getType().getCategory();
        return category == MobCategory.WATER_AMBIENT || category == MobCategory.WATER_CREATURE
                || category == MobCategory.UNDERGROUND_WATER_CREATURE || category == MobCategory.AXOLOTLS;
    }

    private static int ringRadius = -1;
    private static int[] ring = new int[0];

    private static int shadowRadius = -1;
    private static int[] shadow = new int[0];

    private static int[] ring(int radius) {
        // Cached per radius. Callers share the returned array and must not change it.
        if (radius == ringRadius) return ring;
        ringRadius = radius;
        return ring = annulus(radius - 0.5, radius + 0.5);
    }
    private static int[] shadowRing(int radius) {
        if (radius == shadowRadius) return shadow;
        shadowRadius = radius;
        return shadow = annulus(radius - 1.5, radius + 1.5);
    }

    /** Couronne pleine en spans horizontaux [y, x0, x1, ...]. */
    private static int[] annulus(double inner, double outer) {
        ArrayList<Integer> out = new ArrayList<>();
        // Each row holds triples of [dy, x0, x1) with x1 exclusive. For inner 29.5 and outer 30.5,
        // row 0 yields the single pixels -30 and 30.
        int limit = (int) Math.ceil(outer);
        for (int dy = -limit; dy <= limit; dy++) {
            double row = dy * dy;
            if (row > outer * outer) continue;
            int xo = (int) Math.floor(Math.sqrt(outer * outer - row));
            // A row that is clear of the inner circle is drawn as one solid span.
            int xi = row >= inner * inner ? 0 : (int) Math.ceil(Math.sqrt(inner * inner - row));
            if (xi == 0) { out.add(dy); out.add(-xo); out.add(xo + 1); }
            else {
                // Keeps at least one pixel on each side where the ring is thinner than a pixel.
                if (xi > xo) xi = xo;
                out.add(dy); out.add(-xo); out.add(-xi + 1);
                out.add(dy); out.add(xi); out.add(xo + 1);
            }
        }
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    private static void spans(GuiGraphicsExtractor g, int x, int y, int[] spans, int color) {
        for (int i = 0; i < spans.length; i += 3) {
            g.fill(x + spans[i + 1], y + spans[i], x + spans[i + 2], y + spans[i] + 1, color);
        }
    }

    /** Blade held and a mob within 6 blocks. */
    static boolean closeCombat(LocalPlayer player) {
        return hasBlade(player) && !mobs(player, 6.0).isEmpty();
    }

    private static List<LivingEntity> mobs(LocalPlayer player, double range) {
        // Mobs vivants autour du joueur, hors joueurs et Titans.
        return player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range),
                entity -> entity != player && entity.isAlive() && !(entity instanceof Player)
                        && !(entity instanceof TitanEntity));
    }

    private static Vec3 center(Entity entity) {
        // A locked Titan is aimed at its locked zone rather than its box center.
        if (entity instanceof TitanEntity && entity == OdmTargetLock.target()) {
            return OdmTargetLock.aimPoint();
        }
        return entity.position().add(0, entity.getBbHeight() * 0.5, 0);
    }

    /** Zone of the locked target if it is {@code entityId}; -1 for another
     *  entity or when the zone didn't resolve. */
    private static int lockedZone(int entityId) {
        return OdmTargetLock.target() != null && OdmTargetLock.target().getId() == entityId
                && OdmTargetLock.targetZone() != null ? OdmTargetLock.targetZone().ordinal() : -1;
    }

    /** Facteur d'usure de la lame du côté qui frappe, sinon de l'autre main. */
    private static float bladeFactor(LocalPlayer player) {
        // Side 0 strikes with the main hand. If that hand has no blade, the wear comes from the
        // other hand.
        ItemStack wanted = side == 0 ? player.getMainHandItem() : player.getOffhandItem();
        ItemStack other = side == 0 ? player.getOffhandItem() : player.getMainHandItem();
        ItemStack grip = hasBlade(wanted) ? wanted : other;
        int uses = HarnessServer.mountedBlade(grip).getOrDefault(HarnessComponents.BLADE_USES, 0);
        return OdmRules.bladeStateFactor(uses);
    }

    private static boolean hasBlade(LocalPlayer player) {
        return hasBlade(player.getMainHandItem()) || hasBlade(player.getOffhandItem());
    }

    private static boolean hasBlade(ItemStack stack) {
        return stack.is(ModItems.GRIP) && !HarnessServer.mountedBlade(stack).isEmpty();
    }
}
