// Stand-in for the game's AABB (plain host stub).
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 from, Vec3 to) {
        this(from.x, from.y, from.z, to.x, to.y, to.z);
    }

    public static AABB ofSize(Vec3 center, double xSize, double ySize, double zSize) {
        return new AABB(center.x - xSize / 2.0, center.y - ySize / 2.0, center.z - zSize / 2.0,
                center.x + xSize / 2.0, center.y + ySize / 2.0, center.z + zSize / 2.0);
    }

    public double getXsize() {
        return maxX - minX;
    }

    public double getYsize() {
        return maxY - minY;
    }

    public double getZsize() {
        return maxZ - minZ;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
    }

    public AABB inflate(double amount) {
        return inflate(amount, amount, amount);
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    public AABB expandTowards(Vec3 delta) {
        return new AABB(minX + Math.min(0.0, delta.x), minY + Math.min(0.0, delta.y), minZ + Math.min(0.0, delta.z),
                maxX + Math.max(0.0, delta.x), maxY + Math.max(0.0, delta.y), maxZ + Math.max(0.0, delta.z));
    }

    /** The smallest box holding both boxes. */
    public AABB minmax(AABB other) {
        return new AABB(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY
                && point.z >= minZ && point.z < maxZ;
    }

    public double distanceToSqr(Vec3 point) {
        double dx = Math.max(0.0, Math.max(minX - point.x, point.x - maxX));
        double dy = Math.max(0.0, Math.max(minY - point.y, point.y - maxY));
        double dz = Math.max(0.0, Math.max(minZ - point.z, point.z - maxZ));
        return dx * dx + dy * dy + dz * dz;
    }

    /** Where the segment from start to end first enters this box, if it does. */
    public Optional<Vec3> clip(Vec3 start, Vec3 end) {
        // A start point inside the box, or lying on the face it enters through, gives back the
        // start itself here, because t[0] stays 0. The game's AABB.clip counts a face only when it
        // is crossed at a time above zero, so it gives empty in those cases.
        double[] t = {0.0, 1.0};
        if (!slab(start.x, end.x - start.x, minX, maxX, t) || !slab(start.y, end.y - start.y, minY, maxY, t)
                || !slab(start.z, end.z - start.z, minZ, maxZ, t)) {
            return Optional.empty();
        }
        return Optional.of(start.lerp(end, t[0]));
    }

    private static boolean slab(double origin, double delta, double min, double max, double[] t) {
        if (Math.abs(delta) < 1.0E-12) return origin >= min && origin <= max;
        double a = (min - origin) / delta;
        double b = (max - origin) / delta;
        t[0] = Math.max(t[0], Math.min(a, b));
        t[1] = Math.min(t[1], Math.max(a, b));
        return t[0] <= t[1];
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
