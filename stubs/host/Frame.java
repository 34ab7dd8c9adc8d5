// Host stand-in: draws one frame (renderers, HUD layers, open screen) and prints what was drawn.
package host;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.FeatureRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.monster.dragon.EnderDragonModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.FirstPersonHandsAndItemsRenderer;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.minecraft.client.renderer.feature.submit.BatchableSubmit;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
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
    // This stub uses 1.0 on every frame. In the game, the partial tick moves from 0 towards 1 over
    // the frames between two ticks. Here, every state extracted with it therefore takes the latest
    // tick's values and never a point between two ticks.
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
            if (entity instanceof LivingEntity && entity.getType().toString().startsWith("minecraft:")) {
                entityRenderers.computeIfAbsent(entity.getType(), type -> vanillaRenderer(client, type));
            }
            Object renderer = entity instanceof Avatar ? avatarRenderer : entityRenderers.get(entity.getType());
            if (renderer == null) {
                rendered.add("[render] " + id + ": no renderer");
            } else if (renderer instanceof String failure) {
                rendered.add("[render] " + id + ": failed: " + failure);
            } else {
                EntityRenderState[] extracted = new EntityRenderState[1];
                String line = submit(id, features, () -> {
                    EntityRenderer r = (EntityRenderer) renderer;
                    var state = r.createRenderState();
                    r.extractRenderState(entity, state, PARTIAL_TICK);
                    extracted[0] = (EntityRenderState) state;
                    SubmitNodeCollection nodes = new SubmitNodeCollection();
                    PoseStack pose = new PoseStack();
                    pose.translate(state.x - camera.x, state.y - camera.y, state.z - camera.z);
                    r.submit(state, pose, nodes, cameraState);
                    return nodes;
                });
                rendered.add(extracted[0] == null ? line : line + stateValues(extracted[0], ((EntityRenderer) renderer).createRenderState()));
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
            String tint = tint(client.level, be);
            if (provider == null) {
                if (!tint.isEmpty()) rendered.add("[render] " + id + ": no renderer" + tint);
                continue;
            }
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
            }) + tint);
        }
        Map<String, Integer> particles = client.particleEngine.counts();
        if (!particles.isEmpty()) {
            List<String> counts = new ArrayList<>();
            particles.forEach((type, count) -> counts.add(count + " " + type));
            rendered.add("[render] particles: " + String.join(", ", counts));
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
        GuiRenderState guiState = new GuiRenderState();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight(), guiState);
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
        Map<String, Integer> elements = new LinkedHashMap<>();
        guiState.guiElements.forEach(e -> elements.merge(e.getClass().getSimpleName(), 1, Integer::sum));
        elements.forEach((type, count) -> System.out.println("[hud] " + count + " element(s) " + type));
        rendered.forEach(System.out::println);
        Camera view = client.gameRenderer.mainCamera();
        System.out.println(String.format(Locale.ROOT, "[camera] fov %.2f at %.2f,%.2f,%.2f forward %.3f,%.3f,%.3f up %.3f,%.3f,%.3f",
                view.getFov(), view.position().x, view.position().y, view.position().z, view.forwardVector().x(),
                view.forwardVector().y(), view.forwardVector().z(), view.upVector().x(), view.upVector().y(), view.upVector().z()));
        if (client.options.getCameraType().isFirstPerson()) drawHands(client, player);
    }

    private static final FirstPersonHandsAndItemsRenderer HANDS = new FirstPersonHandsAndItemsRenderer();

    /** The first-person hands: each hand the state selects is placed with its item, and printed ([hand]). */
    private static void drawHands(Minecraft client, LocalPlayer player) {
        FirstPersonHandsAndItemsRenderState state = new FirstPersonHandsAndItemsRenderState();
        client.handsAndItems.extractRenderState(player, PARTIAL_TICK, state);
        HANDS.drawn.clear();
        for (InteractionHand hand : InteractionHand.values()) {
            boolean main = hand == InteractionHand.MAIN_HAND;
            var selection = state.handRenderSelection;
            if (selection == (main ? FirstPersonHandsAndItemsRenderState.HandRenderSelection.RENDER_OFF_HAND_ONLY
                    : FirstPersonHandsAndItemsRenderState.HandRenderSelection.RENDER_MAIN_HAND_ONLY)) continue;
            HANDS.submitArmWithItem(new PlayerRenderState(), state, PARTIAL_TICK, player.getXRot(), hand, 0.0F,
                    main ? state.mainHandItem : state.offHandItem, 1.0F - (main ? state.mainHandHeight : state.offHandHeight),
                    new PoseStack(), new SubmitNodeCollection(), 0xF000F0);
        }
        for (String line : HANDS.drawn) System.out.println("[hand] " + line);
    }

    /**
     * The state's outline, and each value a mod's mixin added to the state (its no-argument getters named
     * {@code prefix$name}) that differs from a fresh state's: "; outline #FFFF5A24; mobPose body,head; flinch 3.00".
     */
    private static String stateValues(EntityRenderState state, Object fresh) {
        StringBuilder out = new StringBuilder();
        if (state.outlineColor != EntityRenderState.NO_OUTLINE) out.append(String.format("; outline #%08X", state.outlineColor));
        Method[] methods = state.getClass().getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method m : methods) {
            if (!m.getName().contains("$") || m.getParameterCount() != 0) continue;
            try {
                Object value = m.invoke(state);
                if (Objects.equals(value, m.invoke(fresh))) continue;
                String text = value instanceof Map<?, ?> map ? String.join(",", map.keySet().stream().map(String::valueOf).toList())
                        : value instanceof Float f ? String.format(Locale.ROOT, "%.2f", f) : String.valueOf(value);
                out.append("; ").append(m.getName().substring(m.getName().indexOf('$') + 1)).append(' ').append(text);
            } catch (ReflectiveOperationException e) {
                out.append("; ").append(m.getName()).append(" failed: ").append(reason(e));
            }
        }
        return out.toString();
    }

    /** The block's registered tint sources as they colour it in the world: "; tint #FFD7AF80", or "" without any. */
    private static String tint(ClientLevel level, BlockEntity be) {
        StringBuilder out = new StringBuilder();
        for (BlockTintSource source : BlockColorRegistry.get(be.getBlockState().getBlock())) {
            out.append(out.isEmpty() ? "; tint " : ",").append(String.format("#%08X", source.colorInWorld(be.getBlockState(), level, be.getBlockPos())));
        }
        return out.toString();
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

    private static final Set<EntityType<?>> HUMANOIDS = Set.of(EntityTypes.ZOMBIE, EntityTypes.HUSK, EntityTypes.DROWNED,
            EntityTypes.ZOMBIE_VILLAGER, EntityTypes.SKELETON, EntityTypes.STRAY, EntityTypes.BOGGED,
            EntityTypes.WITHER_SKELETON, EntityTypes.PIGLIN, EntityTypes.PIGLIN_BRUTE, EntityTypes.ZOMBIFIED_PIGLIN);
    private static final List<String> HUMANOID_PARTS = List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg");
    private static final List<String> BODY_PARTS = List.of("head", "body", "right_hind_leg", "left_hind_leg",
            "right_front_leg", "left_front_leg");
    private static final List<String> DRAGON_PARTS = List.of("neck0", "neck1", "neck2", "neck3", "neck4", "head", "jaw",
            "body", "left_wing", "left_wing_tip", "right_wing", "right_wing_tip", "left_front_leg", "right_front_leg",
            "left_hind_leg", "right_hind_leg");

    /** The host's renderer for a vanilla living entity: the dragon's, or a plain one whose model root has the parts poses name. */
    private static EntityRenderer<?, ?> vanillaRenderer(Minecraft client, EntityType<?> type) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(client.getItemModelResolver());
        if (type == EntityTypes.ENDER_DRAGON) return new EnderDragonRenderer(context, new EnderDragonModel(root(DRAGON_PARTS)));
        boolean humanoid = HUMANOIDS.contains(type);
        return new PlainRenderer(context, humanoid, root(humanoid ? HUMANOID_PARTS : BODY_PARTS));
    }

    /** A model root with one part at rest for each name. */
    private static ModelPart root(List<String> names) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        for (String name : names) parts.put(name, part(0.0F, 0.0F));
        return new ModelPart(pose(0.0F, 0.0F), parts);
    }

    /** The host's renderer for a vanilla living entity: a plain model, posed by the renderer's own steps. */
    private static final class PlainRenderer extends LivingEntityRenderer<LivingEntity, LivingEntityRenderState, EntityModel<LivingEntityRenderState>> {
        private final boolean humanoid;

        PlainRenderer(EntityRendererProvider.Context context, boolean humanoid, ModelPart root) {
            super(context, new EntityModel<>(root) {
            }, 0.5F);
            this.humanoid = humanoid;
        }

        @Override
        public LivingEntityRenderState createRenderState() {
            return humanoid ? new HumanoidRenderState() : new LivingEntityRenderState();
        }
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
