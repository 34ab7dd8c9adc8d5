/*
 * Renders hook entities in two stages. extractRenderState copies into HookRenderState the
 * interpolated tip position, the offset from tip to the owner's hip and a droop amount. submit
 * then builds geometry from that snapshot alone: a double-sided cube at the tip and, when the
 * owner was found, a 24-segment cable sagging along a parabola. Each cable segment is two
 * perpendicular double-sided ribbons, and every face goes through quad and vertex. The culling box
 * is stretched to the hip so the cable is not culled with the small hook box.
 */
package dev.zallavik.aot.client.odm;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.client.odm.feel.PlayerPoses;
import dev.zallavik.aot.odm.HookEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Renders a thrown hook as a small box at the tip with a sagging cable running back to the
 * owner's hip.
 */
public class HookRenderer extends EntityRenderer<HookEntity, HookRenderState> {
    /**
     * Every vertex samples UV (0.5, 0.5), so a single texel is read and the per-vertex colour
     * tints it.
     */
    private static final Identifier WHITE = KiwyAot.id("textures/entity/titan_mesh_white.png");
    private static final RenderType RENDER_TYPE = RenderTypes.entityCutout(WHITE);
    private static final int CABLE = 0xFF626C76;
    private static final int CABLE_SHADE = 0xFF39424B;
    private static final int TIP = 0xFF2E3338;
    /**
     * Half extents in blocks: the cable is 0.024 wide and the tip cube 0.18 on a side.
     */
    private static final float CABLE_HALF_WIDTH = 0.012F;
    private static final float TIP_HALF = 0.09F;

    public HookRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public HookRenderState createRenderState() {
        return new HookRenderState();
    }

    @Override
    protected AABB getBoundingBoxForCulling(HookEntity hook, float partialTick) {
        // Inflated 1.5 blocks each way and stretched to the owner's hip so the tip box and the
        // whole cable are not culled with the small hook box.
        AABB box = hook.getBoundingBoxForCulling().inflate(1.5D);
        Entity owner = hook.level().getEntity(hook.ownerId());
        if (owner != null) {
            Vec3 hip = HookEntity.hip(owner, hook.side(), partialTick);
            box = box.minmax(new AABB(hip, hip).inflate(1.5D));
        }
        return box;
    }

    @Override
    public void extractRenderState(HookEntity hook, HookRenderState state, float partialTick) {
        super.extractRenderState(hook, state, partialTick);
        Entity owner = hook.level().getEntity(hook.ownerId());
        state.hasOwner = owner != null;
        // With no owner, hasOwner stays false and submit draws only the tip cube.
        if (owner == null) return;
        Vec3 tip = hook.renderAnchor(partialTick);
        // Render at the interpolated anchor; the cable offset is relative to this tip.
        state.x = tip.x; state.y = tip.y; state.z = tip.z;
        Vec3 hip = HookEntity.hip(owner, hook.side(), partialTick);
        state.toOwnerX = (float) (hip.x - tip.x);
        state.toOwnerY = (float) (hip.y - tip.y);
        state.toOwnerZ = (float) (hip.z - tip.z);
        // A flying hook droops 0.035 blocks per block of cable, capped at 0.6: 10 blocks gives
        // 0.35, and 20 blocks hits the cap.
        state.sag = hook.isLatched() ? 0.0F : Math.min(0.6F, (float) hip.distanceTo(tip) * 0.035F);
        // For a latched hook this replaces the flying droop with 0.35 per block of slack, capped
        // at 1.2, so 2 blocks of slack gives 0.7.
        if (owner == Minecraft.getInstance().player && hook.isLatched()) {
            // Latched droop follows the cable slack: the local player's own simulation here,
            // the synced pose data for other players below.
            state.sag = Math.min(1.2F,
                OdmClient.cableSlack(hook.side(), hip.distanceTo(tip)) * 0.35F);
        } else if (hook.isLatched()) {
            state.sag = Math.min(1.2F,
                PlayerPoses.remoteSlack(hook.ownerId(), hook.side(), hip.distanceTo(tip)) * 0.35F);
        }
    }

    @Override
    public void submit(HookRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState camera) {
        super.submit(state, poseStack, collector, camera);
        int light = state.lightCoords;
        collector.submitCustomGeometry(poseStack, RENDER_TYPE, (pose, consumer) -> {
            box(pose, consumer, TIP_HALF, TIP, light);
            if (!state.hasOwner) return;
            Vector3f end = new Vector3f(state.toOwnerX, state.toOwnerY, state.toOwnerZ);
            Vector3f previous = new Vector3f();
            // previous starts at the origin, which is the tip, and 24 steps of t run the cable out
            // to the hip offset.
            for (int i = 1; i <= 24; i++) {
                float t = i / 24.0F;
                // Parabolic droop peaking at the middle: y -= sag·4·t(1-t).
                Vector3f next = new Vector3f(end).mul(t);
                // The drop is zero at t = 0 and t = 1, so the ends stay at tip and hip, and it
                // reaches exactly sag at t = 0.5.
                next.y -= state.sag * 4.0F * t * (1.0F - t);
                segment(pose, consumer, previous, next, light);
                previous = next;
            }
        });
    }

    /** One cable segment as two crossed ribbons. */
    private static void segment(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start,
                                Vector3f end, int light) {
        Vector3f delta = new Vector3f(end).sub(start);
        // Segments shorter than 0.01 blocks are skipped.
        if (delta.lengthSquared() < 1.0e-4F) return;
        Vector3f dir = new Vector3f(delta).normalize();
        // Width direction: perpendicular to the line, stable for vertical runs too.
        Vector3f side = new Vector3f(dir).cross(0.0F, 1.0F, 0.0F);
        // The cross product with the up axis vanishes for vertical segments, so the x axis is used
        // instead.
        if (side.lengthSquared() < 1.0e-4F) side.set(1.0F, 0.0F, 0.0F);
        side.normalize(CABLE_HALF_WIDTH);
        // Perpendicular to both the line and side, so the two ribbons form a plus-shaped cross
        // section.
        Vector3f up = new Vector3f(dir).cross(side).normalize(CABLE_HALF_WIDTH);
        ribbon(pose, consumer, start, end, side, CABLE, light);
        ribbon(pose, consumer, start, end, up, CABLE_SHADE, light);
    }

    private static void ribbon(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start,
                               Vector3f end, Vector3f offset, int color, int light) {
        // a and b straddle the start and c and d the end, forming a strip twice the offset's
        // length wide.
        Vector3f a = new Vector3f(start).sub(offset);
        Vector3f b = new Vector3f(start).add(offset);
        Vector3f c = new Vector3f(end).add(offset);
        Vector3f d = new Vector3f(end).sub(offset);
        quad(pose, consumer, a, b, c, d, color, light);
        quad(pose, consumer, d, c, b, a, color, light); // reversed winding so both faces show
    }

    private static void box(PoseStack.Pose pose, VertexConsumer consumer, float h, int color,
                            int light) {
        // Corners 0 to 3 lie on z = -h and 4 to 7 on z = +h.
        Vector3f[] p = {new Vector3f(-h, -h, -h), new Vector3f(h, -h, -h), new Vector3f(h, h, -h),
            new Vector3f(-h, h, -h), new Vector3f(-h, -h, h), new Vector3f(h, -h, h),
            new Vector3f(h, h, h), new Vector3f(-h, h, h)};
        int[][] faces = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 4, 7, 3},
            {1, 2, 6, 5}, {3, 7, 6, 2}, {0, 1, 5, 4}};
        for (int[] f : faces) {
            quad(pose, consumer, p[f[0]], p[f[1]], p[f[2]], p[f[3]], color, light);
            // As with ribbon, each face is emitted in both windings so it shows from either side.
            quad(pose, consumer, p[f[3]], p[f[2]], p[f[1]], p[f[0]], color, light);
        }
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer consumer, Vector3f a, Vector3f b,
                             Vector3f c, Vector3f d, int color, int light) {
        // The normal is the cross product of the two diagonals; a degenerate quad falls back to
        // straight up.
        Vector3f normal = new Vector3f(c).sub(a).cross(new Vector3f(d).sub(b));
        if (normal.lengthSquared() < 1.0e-8F) normal.set(0.0F, 1.0F, 0.0F);
        // Transforms the normal in place by the pose's normal matrix, so lighting follows the
        // pose's rotation.
        pose.normal().transform(normal.normalize());
        vertex(pose, consumer, a, color, light, normal);
        vertex(pose, consumer, b, color, light, normal);
        vertex(pose, consumer, c, color, light, normal);
        vertex(pose, consumer, d, color, light, normal);
    }

    private static void vertex(PoseStack.Pose pose, VertexConsumer consumer, Vector3f p,
                               int color, int light, Vector3f n) {
        // Writes into a fresh vector so the shared corner vectors passed by box and ribbon stay
        // unchanged.
        Vector3f t = pose.pose().transformPosition(p.x, p.y, p.z, new Vector3f());
        consumer.addVertex(t.x, t.y, t.z, color, 0.5F, 0.5F,
            OverlayTexture.NO_OVERLAY, light, n.x, n.y, n.z);
    }
}
