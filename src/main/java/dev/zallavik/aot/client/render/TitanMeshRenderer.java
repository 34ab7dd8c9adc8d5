package dev.zallavik.aot.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zallavik.aot.KiwyAot;
import dev.zallavik.aot.client.PerfStats;
import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.geometry.TitanMesh;
import dev.zallavik.aot.geometry.TitanSkeleton;

import java.util.Arrays;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderer de mallas de titán con esqueleto.
 *
 * <p>Textura blanca: el color de cada vértice lo da la malla. Se intenta el
 * skinning por GPU y, si no está disponible, se emite la geometría ya
 * transformada con submitCustomGeometry.</p>
 */
public class TitanMeshRenderer extends EntityRenderer<TitanEntity, TitanRenderState> {

	private static final Identifier WHITE = KiwyAot.id(
			"textures/entity/titan_mesh_white.png");
	/** Cutout sobre la textura blanca. */
	private static final RenderType RENDER_TYPE =
			RenderTypes.entityCutout(WHITE);

	public TitanMeshRenderer(EntityRendererProvider.Context context) {
		super(context);
		TitanMeshes.preload();
	}

	@Override
	public TitanRenderState createRenderState() {
		return new TitanRenderState();
	}

	@Override
	public void extractRenderState(TitanEntity titan, TitanRenderState state,
			float partialTick) {
		super.extractRenderState(titan, state, partialTick);
		state.body = titan.body();
		state.scale = titan.getScale();
		TitanSkeleton.Pose pose = titan.anchorPose();
		state.bodyRot = titan.anchorBodyYaw();
		state.headYaw = pose.headYaw();
		state.headPitch = pose.headPitch();
		state.walkPos = pose.walkPos();
		state.walkSpeed = pose.walkSpeed();
		state.ageInTicks = pose.age();
		state.armL = pose.armL();
		state.armR = pose.armR();
		state.sit = pose.sit();
		state.stomp = pose.stomp();
		// sombra acorde al tamaño
		state.shadowRadius = 1.2F * state.scale;
		state.titanId = titan.getId();
		state.armLostL = titan.isArmLost(true);
		state.armLostR = titan.isArmLost(false);
		// caída por muerte: progreso 0→1 sobre los 20 ticks del deathTime
		state.fall = titan.deathTime > 0
				? Math.min(1.0F, (titan.deathTime + partialTick) / 20.0F) : 0.0F;
		// The desired LOD is offered during extraction, keyed by titanId, so that submit can ask
		// TitanLodBudget for the final level.
		state.desiredLod = desiredLod(state);
		TitanLodBudget.offer(state.titanId, state.distanceToCameraSq,
				state.desiredLod);
	}

	@Override
	public void submit(TitanRenderState state, PoseStack poseStack,
			SubmitNodeCollector collector, CameraRenderState camera) {
		super.submit(state, poseStack, collector, camera);
		// Nothing is drawn until the async preload finishes, and never if it failed; super.submit
		// has already run by then.
		if (!TitanMeshes.ready()) {
			return;
		}
		int lod = TitanLodBudget.lodFor(state.titanId, state.desiredLod);
		TitanMesh mesh = TitanMeshes.mesh(state.body, lod);
		TitanSkeleton skeleton = TitanMeshes.skeleton(state.body);
		if (mesh == null || skeleton == null) {
			return;
		}
		long t0 = System.nanoTime();
		// Matrices por bone (4x4 cada una), mezcladas luego por vértice. Los
		// bones de brazos perdidos se pliegan sobre el hombro.
		float[] bones = new float[skeleton.boneCount() * 16];
		skeleton.compute(new TitanSkeleton.Pose(state.walkPos,
				state.walkSpeed, state.headYaw, state.headPitch,
				state.ageInTicks, state.armL, state.armR, state.sit,
				state.stomp), bones);
		// Folding must follow compute and precede both skinning paths, since they read the same
		// bones array.
		if (state.armLostL) {
			foldArm(mesh, bones, "_l");
		}
		if (state.armLostR) {
			foldArm(mesh, bones, "_r");
		}
		int light = state.lightCoords;

		poseStack.pushPose();
		// yaw del cuerpo alrededor de Y, luego escala de unidades de modelo
		// (1/16) por la escala del titán
		poseStack.rotateDegrees(Axis.YP, 180.0F - state.bodyRot);
		float s = state.scale / 16.0F;
		poseStack.scale(s, s, s);
		if (state.fall > 0.0F) {
			// caída por muerte: gira alrededor de los pies hasta 90°
			float eased = state.fall * state.fall; // cae acelerando
			poseStack.rotateDegrees(Axis.XP, -90.0F * eased);
		}
		// GPU skinning is tried first; if it is unavailable or returns false, the CPU path emits
		// the geometry. The bones array is new on every call, so the deferred lambda sees only
		// this frame's pose.
		if (!TitanGpuSkinning.available(RENDER_TYPE)
				|| !TitanGpuSkinning.submit(collector, RENDER_TYPE, mesh,
				bones, poseStack.last(), light)) {
			collector.submitCustomGeometry(poseStack, RENDER_TYPE,
					(pose, consumer) -> emit(mesh, bones, pose, consumer,
							light));
		}
		poseStack.popPose();
		// This time covers submit only; emit records its own time.
		PerfStats.recordSubmit(lod, mesh.quadCount(), System.nanoTime() - t0);
	}

	/**
	 * Extremidad perdida: el brazo, el antebrazo y la mano de ese lado se
	 * colapsan en un punto, la cabeza del bone "arm<lado>" ya transformada.
	 */
	private static void foldArm(TitanMesh mesh, float[] bones, String side) {
		// If a name repeats, the last match wins.
		int arm = -1;
		for (int i = 0; i < mesh.boneNames.length; i++) {
			if (mesh.boneNames[i].equals("arm" + side)) {
				arm = i;
			}
		}
		if (arm < 0) {
			return;
		}
		// The arm's head is carried through the arm's own matrix to get the shoulder point in
		// skeleton space.
		float[] h = mesh.boneHeads[arm];
		int base = arm * 16;
		float sx = bones[base] * h[0] + bones[base + 4] * h[1]
				+ bones[base + 8] * h[2] + bones[base + 12];
		float sy = bones[base + 1] * h[0] + bones[base + 5] * h[1]
				+ bones[base + 9] * h[2] + bones[base + 13];
		float sz = bones[base + 2] * h[0] + bones[base + 6] * h[1]
				+ bones[base + 10] * h[2] + bones[base + 14];
		for (int i = 0; i < mesh.boneNames.length; i++) {
			String name = mesh.boneNames[i];
			if (name.equals("arm" + side) || name.equals("forearm" + side)
					|| name.equals("hand" + side)) {
				int b = i * 16;
				// Zeroing the 3x3 part sends every vertex weighted to these bones to the shoulder
				// point, whatever its rest position.
				Arrays.fill(bones, b, b + 12, 0.0F);
				bones[b + 12] = sx;
				bones[b + 13] = sy;
				bones[b + 14] = sz;
				bones[b + 15] = 1.0F;
			}
		}
	}

	/** LOD por tamaño aparente, según {@link TitanLodPlanner#desiredLod}. */
	private static int desiredLod(TitanRenderState state) {
		// Clamping to 1 avoids dividing by zero and caps the screen value at 8·scale. Scale 1 at
		// 16 blocks gives 0.5, which is LOD 1.
		double distance = Math.sqrt(Math.max(1.0, state.distanceToCameraSq));
		double screen = TitanEntity.BASE_HEIGHT * state.scale / distance;
		return TitanLodPlanner.desiredLod(screen);
	}

	/** Skinning por vértice en CPU (hasta dos bones) y emisión de quads. */
	private static void emit(TitanMesh mesh, float[] bones,
			PoseStack.Pose pose, VertexConsumer consumer, int light) {
		long t0 = System.nanoTime();
		Matrix4f matrix = pose.pose();
		Matrix3f normalMatrix = pose.normal();
		int n = mesh.vertexCount();
		float[] out = new float[n * 6]; //pos xyz + normal xyz ya transformados
		float[] positions = mesh.positions;
		float[] normals = mesh.normals;
		for (int v = 0; v < n; v++) {
			float x = positions[v * 3];
			float y = positions[v * 3 + 1];
			float z = positions[v * 3 + 2];
			float nx = normals[v * 3];
			float ny = normals[v * 3 + 1];
			float nz = normals[v * 3 + 2];
			float sx = 0;
			float sy = 0;
			float sz = 0;
			float tx = 0;
			float ty = 0;
			float tz = 0;
			for (int k = 0; k < 2; k++) {
				float w = mesh.weights[v * 2 + k];
				// Positions are a plain weighted sum, so a vertex with all weights at zero lands
				// on the origin.
				if (w <= 0.0F) {
					continue;
				}
				int b = mesh.joints[v * 2 + k] * 16;
				sx += w * (bones[b] * x + bones[b + 4] * y
						+ bones[b + 8] * z + bones[b + 12]);
				sy += w * (bones[b + 1] * x + bones[b + 5] * y
						+ bones[b + 9] * z + bones[b + 13]);
				sz += w * (bones[b + 2] * x + bones[b + 6] * y
						+ bones[b + 10] * z + bones[b + 14]);
				// normales: sin traslación
				tx += w * (bones[b] * nx + bones[b + 4] * ny
						+ bones[b + 8] * nz);
				ty += w * (bones[b + 1] * nx + bones[b + 5] * ny
						+ bones[b + 9] * nz);
				tz += w * (bones[b + 2] * nx + bones[b + 6] * ny
						+ bones[b + 10] * nz);
			}
			// pose.pose() ya incluye la rotación y escala del espacio entidad
			int o = v * 6;
			out[o] = matrix.m00() * sx + matrix.m10() * sy
					+ matrix.m20() * sz + matrix.m30();
			out[o + 1] = matrix.m01() * sx + matrix.m11() * sy
					+ matrix.m21() * sz + matrix.m31();
			out[o + 2] = matrix.m02() * sx + matrix.m12() * sy
					+ matrix.m22() * sz + matrix.m32();
			float ox = normalMatrix.m00() * tx + normalMatrix.m10() * ty
					+ normalMatrix.m20() * tz;
			float oy = normalMatrix.m01() * tx + normalMatrix.m11() * ty
					+ normalMatrix.m21() * tz;
			float oz = normalMatrix.m02() * tx + normalMatrix.m12() * ty
					+ normalMatrix.m22() * tz;
			float len = (float) Math.sqrt(ox * ox + oy * oy + oz * oz);
			// Vertices on folded bones get a zero normal, since their 3x3 is zero; this guard
			// avoids dividing by zero.
			if (len > 1.0E-6F) {
				ox /= len;
				oy /= len;
				oz /= len;
			}
			out[o + 3] = ox;
			out[o + 4] = oy;
			out[o + 5] = oz;
		}
		int[] quads = mesh.quads;
		int[] colors = mesh.colors;
		// Each entry of quads is a vertex index; UV is fixed at the texture centre, so the colour
		// comes only from colors[v].
		for (int q = 0; q < quads.length; q++) {
			int v = quads[q];
			int o = v * 6;
			consumer.addVertex(out[o], out[o + 1], out[o + 2],
					colors[v], 0.5F, 0.5F, OverlayTexture.NO_OVERLAY, light,
					out[o + 3], out[o + 4], out[o + 5]);
		}
		PerfStats.recordEmit(n, System.nanoTime() - t0);
	}
}
