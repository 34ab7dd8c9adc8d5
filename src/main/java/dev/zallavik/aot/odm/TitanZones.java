package dev.zallavik.aot.odm;

import dev.zallavik.aot.entity.TitanBody;
import dev.zallavik.aot.entity.TitanEntity;
import dev.zallavik.aot.entity.TitanZone;
import dev.zallavik.aot.geometry.TitanMesh;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Hit zones of a skinned titan. Each zone is a set of spheres attached to bones,
// placed from the mesh's bone heads and per-bone boxes, and moved into world
// space through the titan's current bone matrices.
public final class TitanZones {

    // A sphere is (zone, bone, center in the bone's rest frame, radius) in mesh units.
    record Sphere(TitanZone zone, int bone, Vec3 rest, double radius) { }

    // The winning zone, its world-space center and its score: <= 0 means the
    // probe touched the sphere, lower means deeper.
    public record Hit(TitanZone zone, Vec3 at, double score) { }

    // Sphere sets are built once per body.
    private static final Map<TitanBody, List<Sphere>> SPHERES = new EnumMap<>(TitanBody.class);

    private TitanZones() { }

    /**
     * Synchronized because EnumMap is not thread-safe; each body is built at most once, and a
     * build that throws caches nothing.
     */
    static synchronized List<Sphere> spheres(TitanBody body) {
        return SPHERES.computeIfAbsent(body,
                b -> build(TitanAnchors.mesh(b), TitanAnchors.boneBoxes(b)));
    }

    private static int bone(TitanMesh mesh, String name) {
        for (int i = 0; i < mesh.boneNames.length; i++) if (mesh.boneNames[i].equals(name)) return i;
        // A mesh lacking any required bone fails the whole build.
        throw new IllegalStateException("Falta el hueso " + name);
    }

    private static Vec3 head(TitanMesh mesh, int bone) {
        float[] p = mesh.boneHeads[bone];
        return new Vec3(p[0], p[1], p[2]);
    }

    private static Vec3 center(AABB box, Vec3 fallback) {
        return box == null ? fallback : box.getCenter();
    }

    private static double thickness(AABB box, double fallback) {
        // Half the smaller horizontal extent, never below 1; a 6 by 4 footprint gives 2.
        return box == null ? fallback : Math.max(1.0, Math.min(box.getXsize(), box.getZsize()) * 0.5);
    }

    static List<Sphere> build(TitanMesh mesh, AABB[] voxelBoxes) {
        List<Sphere> out = new ArrayList<>();
        int head = bone(mesh, "head");
        int neck = bone(mesh, "neck");
        int jaw = bone(mesh, "jaw");

        Vec3 headHead = head(mesh, head);
        // The head's box, or a cube around the head bone when there is none.
        AABB voxel = voxelBoxes[head] == null ? new AABB(headHead, headHead).inflate(6) : voxelBoxes[head];
        // Nape, eyes and mouth are placed relative to the head box.
        double face = voxel.getXsize();
        double depth = voxel.getZsize();
        // The height is measured from the head bone up to the top of the box, not the full box
        // height.
        double tall = voxel.maxY - headHead.y;

        // Nape: just below the head bone, toward the back of the head box.
        out.add(new Sphere(TitanZone.NAPE, neck,
                new Vec3(0, headHead.y - 0.04 * tall, voxel.maxZ - 0.15 * depth), Math.max(1.5, face * 0.22)));
        // Eyes: above the head bone, near the front of the head box.
        out.add(new Sphere(TitanZone.EYES, head,
                new Vec3(0, headHead.y + 0.55 * tall, voxel.minZ + 0.08 * depth), Math.max(1.5, face * 0.22)));
        // Mouth: just below the jaw bone, near the front of the head box.
        Vec3 jawHead = head(mesh, jaw);
        out.add(new Sphere(TitanZone.MOUTH, jaw,
                new Vec3(0, jawHead.y - 0.05 * tall, voxel.minZ + 0.1 * depth), Math.max(1.5, face * 0.18)));

        for (boolean left : new boolean[]{ true, false }) {
            String s = left ? "_l" : "_r";
            int arm = bone(mesh, "arm" + s);
            int forearm = bone(mesh, "forearm" + s);
            int hand = bone(mesh, "hand" + s);
            int leg = bone(mesh, "leg" + s);
            int shin = bone(mesh, "shin" + s);
            int foot = bone(mesh, "foot" + s);
            Vec3 shoulder = head(mesh, arm);
            Vec3 elbow = head(mesh, forearm);
            Vec3 wristJoint = head(mesh, hand);
            Vec3 hip = head(mesh, leg);
            Vec3 knee = head(mesh, shin);
            Vec3 ankle = head(mesh, foot);
            // The arm radius comes from forearm length, the leg radius from shin length; both have
            // a minimum of 1.5.
            double armR = Math.max(1.5, elbow.distanceTo(wristJoint) * 0.22);
            double legR = Math.max(1.5, knee.distanceTo(ankle) * 0.18);
            // The hand uses its box center and half of its larger X/Y extent when a box exists,
            // else the wrist joint and armR.
            out.add(new Sphere(TitanZone.hand(left), hand, center(voxelBoxes[hand], wristJoint),
                    Math.max(1.5, voxelBoxes[hand] == null
                            ? armR : Math.max(voxelBoxes[hand].getXsize(), voxelBoxes[hand].getYsize()) * 0.5)));
            // The upper-arm sphere is 20% wider than the forearm sphere.
            out.add(new Sphere(TitanZone.arm(left), arm, shoulder, armR * 1.2));
            out.add(new Sphere(TitanZone.arm(left), forearm, elbow, armR));
            out.add(new Sphere(TitanZone.leg(left), shin, knee, legR));
            out.add(new Sphere(TitanZone.leg(left), foot, ankle, legR));
            // Body cover at the middle of each limb segment.
            out.add(new Sphere(TitanZone.BODY, arm, shoulder.lerp(elbow, 0.5), thickness(voxelBoxes[arm], armR)));
            out.add(new Sphere(TitanZone.BODY, forearm, elbow.lerp(wristJoint, 0.5), thickness(voxelBoxes[forearm], armR)));
            out.add(new Sphere(TitanZone.BODY, leg, hip.lerp(knee, 0.5), thickness(voxelBoxes[leg], legR)));
            out.add(new Sphere(TitanZone.BODY, shin, knee.lerp(ankle, 0.5), thickness(voxelBoxes[shin], legR)));
        }

        // Torso: for each of the hips/torso/chest boxes, a row of three body
        // spheres across the box's width, spaced a quarter of the width apart.
        for (String name : new String[]{ "hips", "torso", "chest" }) {
            int b = bone(mesh, name);
            AABB slice = voxelBoxes[b];
            if (slice == null) continue;
            // The torso radius is half the smaller of depth and height, at least 2.
            double sp = Math.max(2.0, Math.min(slice.getZsize(), slice.getYsize()) * 0.5);
            Vec3 sc = slice.getCenter();
            // The offsets come out as -w/4, 0 and +w/4, so w = 8 gives -2, 0 and 2; the 1e-6 keeps
            // the last step from being lost to rounding.
            for (double ox = -slice.getXsize() * 0.25; ox <= slice.getXsize() * 0.25 + 1e-6; ox += slice.getXsize() * 0.25)
                out.add(new Sphere(TitanZone.BODY, b, sc.add(ox, 0, 0), sp));
        }
        // One body sphere over the whole head box; the dedicated head zones still
        // win where they overlap it.
        out.add(new Sphere(TitanZone.BODY, head, voxel.getCenter(),
                Math.max(2.0, Math.min(face, voxel.getZsize()) * 0.5)));
        return out;
    }

    // World center of the first sphere of a zone, or the titan's box center when
    // the zone has none.
    public static Vec3 center(TitanEntity titan, TitanZone zone) {
        float[] matrix = TitanAnchors.matrices(titan);
        for (Sphere s : spheres(titan.body()))
            if (s.zone == zone) return worldCenter(titan, matrix, s);
        return titan.getBoundingBox().getCenter();
    }

    // Aim → lock zone: among lock-selectable spheres, the one whose surface the
    // segment passes closest to, within the slop; the nape when none qualifies.
    private static final double AIM_PROBE_SLOP = 0.5;

    public static TitanZone lockZone(TitanEntity titan, Vec3 from, Vec3 to) {
        float[] matrix = TitanAnchors.matrices(titan);
        // Mesh radii are converted by getScale()/16; a radius of 2 at scale 8 becomes 1.0.
        double scale = titan.getScale() / 16.0;
        TitanZone best = null;
        double bestScore = Double.POSITIVE_INFINITY;
        for (Sphere s : spheres(titan.body())) {
            if (!s.zone.lockSelectable()) continue;
            Vec3 c = worldCenter(titan, matrix, s);
            double score = segmentDistance(from, to, c) - s.radius * scale;
            // The strict < keeps the earlier sphere on ties, so build order decides ties.
            if (score <= AIM_PROBE_SLOP && score < bestScore) {
                bestScore = score;
                best = s.zone;
            }
        }
        // The nape is the default when nothing lock-selectable is within the slop.
        return best != null ? best : TitanZone.NAPE;
    }

    // The lock's land point: the current world center of the zone's first
    // sphere; null for zones that are not lock-selectable.
    public static Hit lockHit(TitanEntity titan, TitanZone zone) {
        if (zone == null || !zone.lockSelectable()) return null;
        float[] matrix = TitanAnchors.matrices(titan);
        for (Sphere s : spheres(titan.body())) {
            if (s.zone == zone) {
                Vec3 at = worldCenter(titan, matrix, s);
                // Score 0.0: the land point is the sphere center, not a probe contact.
                return new Hit(zone, at, 0.0);
            }
        }
        return null;
    }

    private static Vec3 worldCenter(TitanEntity titan, float[] matrix, Sphere s) {
        // The matrix array holds 16 floats per bone, so each bone's matrix starts at bone × 16.
        return TitanAnchors.world(titan, TitanAnchors.transform(matrix, s.bone * 16, s.rest));
    }

    // Distance from point p to the segment a–b.
    static double segmentDistance(Vec3 a, Vec3 b, Vec3 p) {
        Vec3 d = b.subtract(a);
        double len2 = d.lengthSqr();
        // A near-zero segment collapses to point a; clamping keeps the nearest point between a and
        // b.
        double t = len2 < 1.0E-9 ? 0.0 : Math.clamp(p.subtract(a).dot(d) / len2, 0.0, 1.0);
        return a.add(d.scale(t)).distanceTo(p);
    }

    // Best zone touched by the segment, with half a unit of slack.
    public static Hit alongSegment(TitanEntity titan, Vec3 from, Vec3 to) {
        // A sphere counts as hit when the segment passes within 0.5 units of its scaled surface.
        return best(titan, (c, r) -> segmentDistance(from, to, c) - r - 0.5);
    }

    // Best zone within the margin of a point.
    public static Hit around(TitanEntity titan, Vec3 center, double margin) {
        // A sphere counts when its surface is within the margin of the point.
        return best(titan, (c, r) -> c.distanceTo(center) - r - margin);
    }

    // Lowest (deepest) score wins; any touched special zone takes precedence over
    // the body.
    private static Hit best(TitanEntity titan, Gap score) {
        float[] matrix = TitanAnchors.matrices(titan);
        double scale = titan.getScale() / 16.0;
        Hit bestSpecial = null;
        Hit bestBody = null;
        for (Sphere s : spheres(titan.body())) {
            Vec3 c = worldCenter(titan, matrix, s);
            double r = s.radius * scale;
            double rel = score.of(c, r);
            if (rel > 0) continue; // positive: the probe misses this sphere
            if (s.zone == TitanZone.BODY) {
                // The strict < keeps the earlier sphere on equal scores.
                if (bestBody == null || rel < bestBody.score) bestBody = new Hit(s.zone, c, rel);
            } else {
                if (bestSpecial == null || rel < bestSpecial.score) bestSpecial = new Hit(s.zone, c, rel);
            }
        }
        // Any touched named zone beats the body, even when a body sphere was hit deeper.
        return bestSpecial != null ? bestSpecial : bestBody;
    }

    // Signed gap between a probe and a sphere; <= 0 counts as touching.
    private interface Gap { double of(Vec3 probeCenter, double blobRadius); }
}
