/*
 * Loads one mesh per titan body from a resource, builds a bounding box per bone from its rest
 * vertices and caches the result. Points move from world space to model space (relative to the
 * entity, yawed, 16/scale units per block) and then into a bone's local frame through the posed
 * matrices. clip finds where a segment first meets any inflated bone box. attach snaps a hit to
 * the nearest skinned vertex and stores it relative to the nearest bone. resolve maps that stored
 * point back to the world under the current pose.
 */
package dev.zallavik.aot.odm;

import dev.zallavik.aot.entity.TitanBody;
import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.geometry.TitanMesh;
import dev.zallavik.aot.geometry.TitanSkeleton;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Titan rig clipping and bone anchoring against the posed mesh. */
public final class TitanAnchors {
	/**
	 * A bone index plus a point in that bone's local frame.
	 */
	public record Attachment(int bone, Vec3 local) {}
	private record Rig(TitanMesh mesh, TitanSkeleton skeleton, AABB[] boxes) {}
	/**
	 * Filled lazily inside the synchronized rig method, so each body's mesh is read once.
	 */
	private static final Map<TitanBody, Rig> RIGS = new EnumMap<>(TitanBody.class);
	private TitanAnchors() {}

	private static synchronized Rig rig(TitanBody body) {
		return RIGS.computeIfAbsent(body, b -> {
			// A missing resource or a read failure becomes an IllegalStateException carrying the
			// path.
			String path = "/assets/kiwy_aot/models/titan_mesh/titan_" + b.meshName() + "_lod0.ktm";
			try (InputStream input = TitanAnchors.class.getResourceAsStream(path)) {
				if (input == null) throw new IllegalStateException(path);
				TitanMesh mesh = TitanMesh.readBinary(input);
				AABB[] boxes = new AABB[mesh.boneNames.length];
				for (int v = 0; v < mesh.vertexCount(); v++) {
					// Each vertex goes to whichever of its two joints has the larger weight; a tie
					// picks the first.
					int bone = mesh.joints[v * 2 + (mesh.weights[v * 2] >= mesh.weights[v * 2 + 1] ? 0 : 1)];
					Vec3 p = new Vec3(mesh.positions[v * 3], mesh.positions[v * 3 + 1], mesh.positions[v * 3 + 2]);
					AABB point = new AABB(p, p);
					// The box grows to enclose the vertex. A bone that no vertex picks keeps a
					// null box, and clip skips it.
					boxes[bone] = boxes[bone] == null ? point : boxes[bone].minmax(point);
				}
				return new Rig(mesh, new TitanSkeleton(mesh.boneNames, mesh.boneHeads), boxes);
			} catch (IOException e) {
				throw new IllegalStateException(path, e);
			}
		});
	}

	static TitanMesh mesh(TitanBody body) { return rig(body).mesh; }
	static AABB[] boneBoxes(TitanBody body) { return rig(body).boxes; }

	static float[] matrices(TitanEntity titan) {
		Rig rig = rig(titan.body());
		// 16 floats per bone, so bone b's matrix starts at b * 16; b in inverse and transform is
		// that offset.
		float[] matrices = new float[rig.skeleton.boneCount() * 16];
		rig.skeleton.compute(titan.anchorPose(), matrices);
		return matrices;
	}

	/**
	 * Removes the translation in elements 12 to 14, then applies the transpose of the 3x3 part.
	 * This equals the true inverse only when that part is a pure rotation.
	 */
	public static Vec3 inverse(float[] m, int b, Vec3 point) {
		Vec3 p = point.subtract(m[b + 12], m[b + 13], m[b + 14]);
		return new Vec3(m[b] * p.x + m[b + 1] * p.y + m[b + 2] * p.z,
				m[b + 4] * p.x + m[b + 5] * p.y + m[b + 6] * p.z,
				m[b + 8] * p.x + m[b + 9] * p.y + m[b + 10] * p.z);
	}

	/**
	 * Column-major layout: column j starts at b + 4j, and the translation sits at b + 12.
	 */
	public static Vec3 transform(float[] m, int b, Vec3 p) {
		return new Vec3(m[b] * p.x + m[b + 4] * p.y + m[b + 8] * p.z + m[b + 12],
				m[b + 1] * p.x + m[b + 5] * p.y + m[b + 9] * p.z + m[b + 13],
				m[b + 2] * p.x + m[b + 6] * p.y + m[b + 10] * p.z + m[b + 14]);
	}

	/**
	 * Steps run offset, yaw, scale; world undoes them in reverse order. At scale 8, one block
	 * becomes 2 model units.
	 */
	static Vec3 model(TitanEntity titan, Vec3 world) {
		return world.subtract(titan.position()).yRot((float) Math.toRadians(titan.anchorBodyYaw() - 180.0f))
				.scale(16.0f / titan.getScale());
	}

	static Vec3 world(TitanEntity titan, Vec3 model) {
		return model.scale(titan.getScale() / 16.0f).yRot((float) Math.toRadians(180.0f - titan.anchorBodyYaw()))
				.add(titan.position());
	}

	public static Vec3 clip(TitanEntity titan, Vec3 start, Vec3 end) {
		Rig rig = rig(titan.body());
		float[] matrices = matrices(titan);
		Vec3 startModel = model(titan, start), endModel = model(titan, end);
		Vec3 hit = null;
		double nearest = Double.POSITIVE_INFINITY;
		for (int i = 0; i < rig.boxes.length; i++) {
			if (rig.boxes[i] == null) continue;
			Vec3 localA = inverse(matrices, i * 16, startModel);
			Vec3 localB = inverse(matrices, i * 16, endModel);
			// With rigid bone matrices, 4.8/scale model units is 0.3 blocks in the world at any
			// titan scale, because world distance is model distance times scale/16.
			AABB box = rig.boxes[i].inflate(4.8 / titan.getScale());
			// A start point already inside the box counts as the hit; otherwise the point where
			// the segment enters the box is used.
			Vec3 localHit = box.contains(localA) ? localA : box.clip(localA, localB).orElse(null);
			if (localHit == null) continue;
			Vec3 candidate = world(titan, transform(matrices, i * 16, localHit));
			// Across all bones, the hit nearest the start wins; the result is null if no box is
			// hit.
			double distance = start.distanceToSqr(candidate);
			if (distance < nearest) {
				nearest = distance;
				hit = candidate;
			}
		}
		return hit;
	}

	/**
	 * Returns the bone whose posed head is closest to the point; a tie goes to the lower index,
	 * and empty heads give 0.
	 */
	public static int nearestBone(float[][] heads, float[] matrices, Vec3 point) {
		int selected = 0;
		double nearest = Double.POSITIVE_INFINITY;
		for (int i = 0; i < heads.length; i++) {
			Vec3 pivot = transform(matrices, i * 16, new Vec3(heads[i][0], heads[i][1], heads[i][2]));
			double distance = point.distanceToSqr(pivot);
			if (distance < nearest) {
				nearest = distance;
				selected = i;
			}
		}
		return selected;
	}

	/**
	 * Skins each vertex with its two weighted joint transforms, skipping zero weights, and returns
	 * the posed vertex nearest the impact. It returns the impact itself only when the mesh has no
	 * vertices.
	 */
	public static Vec3 surface(TitanMesh mesh, float[] matrices, Vec3 impact) {
		Vec3 selected = impact;
		double nearest = Double.POSITIVE_INFINITY;
		for (int v = 0; v < mesh.vertexCount(); v++) {
			Vec3 rest = new Vec3(mesh.positions[v * 3], mesh.positions[v * 3 + 1], mesh.positions[v * 3 + 2]);
			Vec3 skin = Vec3.ZERO;
			for (int k = 0; k < 2; k++) {
				float weight = mesh.weights[v * 2 + k];
				if (weight > 0) skin = skin.add(transform(matrices, mesh.joints[v * 2 + k] * 16, rest).scale(weight));
			}
			double distance = skin.distanceToSqr(impact);
			if (distance < nearest) {
				nearest = distance;
				selected = skin;
			}
		}
		return selected;
	}

	/** Find the skinned mesh vertex nearest the impact, then anchor it to the nearest bone. */
	public static Attachment attach(TitanEntity titan, Vec3 hit) {
		Rig rig = rig(titan.body());
		float[] matrices = matrices(titan);
		// The hit goes into model space first because the bone matrices and mesh positions are in
		// model space.
		Vec3 point = surface(rig.mesh, matrices, model(titan, hit));
		int bone = nearestBone(rig.mesh.boneHeads, matrices, point);
		// Stored relative to the bone's current pose, so resolve follows that bone as the titan
		// moves.
		return new Attachment(bone, inverse(matrices, bone * 16, point));
	}

	/**
	 * Recomputes the matrices from the titan's current anchor pose on every call.
	 */
	public static Vec3 resolve(TitanEntity titan, Attachment attachment) {
		return world(titan, transform(matrices(titan), attachment.bone * 16, attachment.local));
	}
}
