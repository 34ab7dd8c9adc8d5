// Host stand-in: draws one frame (renderers, HUD layers, open screen) and prints what was drawn.
package host;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.FeatureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.BatchableSubmit;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3x2fc;

/**
 * One frame as the game draws it: the world (entity and block entity renderers submit, then the
 * recorded geometry is drawn into a vertex counter), then the HUD layers and the open screen.
 * The HUD lines are printed first, then what each renderer submitted.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class Frame {
    private static final double RANGE = 64.0;
    private static final float PARTIAL_TICK = 1.0F;

    /** Created on the first frame: renderer by entity type, or the reason it could not be made. */
    private static Map<EntityType<?>, Object> entityRenderers;
    private static AvatarRenderer avatarRenderer;
    private static final Map<BlockEntityType<?>, BlockEntityRenderer> blockEntityRenderers = new HashMap<>();
    private static final Map<FeatureRendererType<?>, FeatureRenderer> featureRenderers = new LinkedHashMap<>();

    private Frame() {
    }

    static void draw(Minecraft client, LocalPlayer player) {
        if (entityRenderers == null) createRenderers(client);
        List<String> rendered = new ArrayList<>();
        Map<FeatureRendererType<?>, List<BatchableSubmit>> features = new LinkedHashMap<>();
        Vec3 camera = player.getEyePosition(PARTIAL_TICK);
        CameraRenderState cameraState = new CameraRenderState();

        for (Entity entity : client.level.getAllEntities()) {
            if (entity.isRemoved() || entity.position().distanceTo(player.position()) > RANGE) continue;
            String id = entity.getType() + "#" + entity.getId();
            Object renderer = entity instanceof Avatar ? avatarRenderer : entityRenderers.get(entity.getType());
            if (renderer == null) {
                rendered.add("[render] " + id + ": no renderer");
            } else if (renderer instanceof String failure) {
                rendered.add("[render] " + id + ": failed: " + failure);
            } else {
                rendered.add(submit(id, features, () -> {
                    EntityRenderer r = (EntityRenderer) renderer;
                    var state = r.createRenderState();
                    r.extractRenderState(entity, state, PARTIAL_TICK);
                    SubmitNodeCollection nodes = new SubmitNodeCollection();
                    PoseStack pose = new PoseStack();
                    pose.translate(state.x - camera.x, state.y - camera.y, state.z - camera.z);
                    r.submit(state, pose, nodes, cameraState);
                    return nodes;
                }));
            }
        }

        List<BlockEntity> blockEntities = new ArrayList<>();
        ChunkPos center = new ChunkPos(player.getBlockX() >> 4, player.getBlockZ() >> 4);
        int chunks = (int) RANGE / 16 + 1;
        for (int cx = center.x() - chunks; cx <= center.x() + chunks; cx++) {
            for (int cz = center.z() - chunks; cz <= center.z() + chunks; cz++) {
                for (BlockEntity be : client.level.blockEntitiesIn(new ChunkPos(cx, cz)).values()) {
                    if (Vec3.atCenterOf(be.getBlockPos()).distanceTo(player.position()) <= RANGE) blockEntities.add(be);
                }
            }
        }
        blockEntities.sort(Comparator.comparingLong(be -> be.getBlockPos().asLong()));
        for (BlockEntity be : blockEntities) {
            BlockPos pos = be.getBlockPos();
            String id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()) + "@" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
            BlockEntityRendererProvider provider = BlockEntityRenderers.get(be.getType());
            if (provider == null) continue;
            rendered.add(submit(id, features, () -> {
                BlockEntityRenderer r = blockEntityRenderers.computeIfAbsent(be.getType(),
                        type -> provider.create(new BlockEntityRendererProvider.Context()));
                var state = r.createRenderState();
                r.extractRenderState(be, state, PARTIAL_TICK, camera, null);
                SubmitNodeCollection nodes = new SubmitNodeCollection();
                PoseStack pose = new PoseStack();
                pose.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
                r.submit(state, pose, nodes, cameraState);
                return nodes;
            }));
        }

        // The titan GPU path: batched submits go to their feature renderer. The stand-in has no
        // device to open a render pass on, so groups are prepared, not executed.
        features.forEach((type, group) -> {
            FeatureRenderer renderer = featureRenderers.get(type);
            String line = "[render] feature " + type + ": " + group.size() + " submit(s)";
            try {
                if (renderer == null) line += ", no renderer";
                else renderer.prepareGroup(new FeatureFrameContext(), group, false);
            } catch (RuntimeException | LinkageError e) {
                line += ", failed: " + reason(e);
            }
            rendered.add(line);
        });

        Window window = client.getWindow();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight(),
                new GuiRenderState());
        client.gui.hud.extractRenderState(graphics, client.getDeltaTracker());
        for (HudElement element : HudElementRegistry.elements()) {
            element.extractRenderState(graphics, client.getDeltaTracker());
        }
        Screen screen = client.gui.screen();
        if (screen != null) {
            int mouseX = (int) (client.mouseHandler.xpos() / window.getGuiScale());
            int mouseY = (int) (client.mouseHandler.ypos() / window.getGuiScale());
            screen.extractRenderState(graphics, mouseX, mouseY, client.getDeltaTracker().getGameTimeDeltaPartialTick(true));
        }
        for (String line : graphics.drawn()) System.out.println("[hud] " + line);
        rendered.forEach(System.out::println);
    }

    /** Runs one renderer, draws what it submitted into a vertex counter, and says what it was. */
    private static String submit(String id, Map<FeatureRendererType<?>, List<BatchableSubmit>> features,
            Supplier<SubmitNodeCollection> renderer) {
        try {
            SubmitNodeCollection nodes = renderer.get();
            Map<String, int[]> byType = new LinkedHashMap<>();
            for (SubmitNodeCollection.CustomGeometry geometry : nodes.customGeometry) {
                int[] count = byType.computeIfAbsent(geometry.renderType().toString(), k -> new int[2]);
                count[0]++;
                geometry.renderer().render(geometry.pose(), new VertexConsumer() {
                    @Override
                    public void addVertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                            float normalX, float normalY, float normalZ) {
                        count[1]++;
                    }

                    @Override
                    public VertexConsumer addVertexWith2DPose(Matrix3x2fc pose, float x, float y) {
                        count[1]++;
                        return this;
                    }

                    @Override
                    public VertexConsumer setColor(int color) {
                        return this;
                    }
                });
            }
            List<String> parts = new ArrayList<>();
            byType.forEach((type, count) -> parts.add(count[0] + " custom geometry " + type + " (" + count[1] + " vertices)"));
            Map<FeatureRendererType<?>, Integer> featureCounts = new LinkedHashMap<>();
            for (BatchableSubmit submit : nodes.solid.submits) {
                features.computeIfAbsent(submit.featureType(), k -> new ArrayList<>()).add(submit);
                featureCounts.merge(submit.featureType(), 1, Integer::sum);
            }
            featureCounts.forEach((type, count) -> parts.add(count + " feature " + type));
            return "[render] " + id + ": " + (parts.isEmpty() ? "nothing submitted" : String.join(", ", parts));
        } catch (RuntimeException | LinkageError e) {
            return "[render] " + id + ": failed: " + reason(e);
        }
    }

    /** The entity renderers, the player's avatar renderer with its registered layers, and the feature renderers. */
    private static void createRenderers(Minecraft client) {
        entityRenderers = new HashMap<>();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(client.getItemModelResolver());
        EntityRendererRegistry.providers().forEach((type, provider) -> {
            try {
                entityRenderers.put(type, provider.create(context));
            } catch (RuntimeException | LinkageError e) {
                entityRenderers.put(type, reason(e));
            }
        });
        Map<String, ModelPart> parts = Map.of(
                "body", part(0.0F, 0.0F), "right_leg", part(-1.9F, 12.0F), "left_leg", part(1.9F, 12.0F));
        AvatarRenderer avatar = new AvatarRenderer(context, new PlayerModel(new ModelPart(pose(0.0F, 0.0F), parts)));
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers(EntityTypes.PLAYER, avatar,
                layer -> avatar.addLayer((RenderLayer) layer), context);
        avatarRenderer = avatar;
        FeatureRendererRegistry.factories().forEach((type, factory) -> featureRenderers.put(type, factory.get()));
    }

    private static ModelPart part(float x, float y) {
        return new ModelPart(pose(x, y), Map.of());
    }

    private static PartPose pose(float x, float y) {
        return new PartPose(x, y, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
    }

    private static String reason(Throwable e) {
        Throwable cause = e.getMessage() == null && e.getCause() != null ? e.getCause() : e;
        return cause.getMessage() != null ? cause.getMessage() : cause.toString();
    }
}
