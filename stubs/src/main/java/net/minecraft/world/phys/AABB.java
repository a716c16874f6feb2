// Stand-in for Minecraft's AABB: an axis-aligned box, with the tests and ray clip this project uses (a block's boxes
// clipped together report the face the ray crosses).
package net.minecraft.world.phys;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public class AABB {
    private static final Direction[] LOW_FACES = {Direction.WEST, Direction.DOWN, Direction.NORTH};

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

    public AABB(Vec3 start, Vec3 end) {
        this(start.x, start.y, start.z, end.x, end.y, end.z);
    }

    /** The unit cube of a block position. */
    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public static AABB ofSize(Vec3 center, double xSize, double ySize, double zSize) {
        return new AABB(center.x - xSize / 2, center.y - ySize / 2, center.z - zSize / 2, center.x + xSize / 2, center.y + ySize / 2, center.z + zSize / 2);
    }

    /** The squared distance from the point to the nearest point of the box (0 inside). */
    public double distanceToSqr(Vec3 point) {
        double dx = Math.max(Math.max(minX - point.x, point.x - maxX), 0);
        double dy = Math.max(Math.max(minY - point.y, point.y - maxY), 0);
        double dz = Math.max(Math.max(minZ - point.z, point.z - maxZ), 0);
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2);
    }

    public AABB move(Vec3 vector) {
        return move(vector.x, vector.y, vector.z);
    }

    public AABB move(double x, double y, double z) {
        return new AABB(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    /** Stretched along the vector, on the side it points to. */
    public AABB expandTowards(Vec3 vector) {
        return expandTowards(vector.x, vector.y, vector.z);
    }

    public AABB expandTowards(double x, double y, double z) {
        return new AABB(minX + Math.min(0, x), minY + Math.min(0, y), minZ + Math.min(0, z),
                maxX + Math.max(0, x), maxY + Math.max(0, y), maxZ + Math.max(0, z));
    }

    public AABB inflate(double x, double y, double z) {
        return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z);
    }

    /** The mean of the three side lengths. */
    public double getSize() {
        return ((maxX - minX) + (maxY - minY) + (maxZ - minZ)) / 3.0D;
    }

    public AABB deflate(double value) {
        return inflate(-value);
    }

    public AABB inflate(double value) {
        return inflate(value, value, value);
    }

    /** The smallest box holding both. */
    public AABB minmax(AABB other) {
        return new AABB(Math.min(minX, other.minX), Math.min(minY, other.minY), Math.min(minZ, other.minZ),
                Math.max(maxX, other.maxX), Math.max(maxY, other.maxY), Math.max(maxZ, other.maxZ));
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY && minZ < other.maxZ && maxZ > other.minZ;
    }

    /** Strictly inside, as Minecraft tests a point. */
    public boolean contains(Vec3 point) {
        // A point on a min face counts as outside here, whereas Minecraft's contains accepts x >=
        // minX while excluding maxX.
        return point.x > minX && point.x < maxX && point.y > minY && point.y < maxY && point.z > minZ && point.z < maxZ;
    }

    /** Where the segment from one point to the other first enters the box, if it does. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double enter = enter(from, to, new Direction[1]);
        // A segment that starts inside the box gives its start point here, where Minecraft's clip
        // gives empty because no face is crossed.
        return Double.isNaN(enter) ? Optional.empty() : Optional.of(from.lerp(to, enter));
    }

    /**
     * The hit where the segment first crosses a face of one of the boxes (relative to pos) from outside, on that face;
     * null when it crosses none (a box the segment starts inside is not crossed).
     */
    public static @Nullable BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double nearest = Double.POSITIVE_INFINITY;
        Direction face = null;
        Direction[] crossed = new Direction[1];
        for (AABB box : boxes) {
            double enter = box.move(pos.getX(), pos.getY(), pos.getZ()).enter(from, to, crossed);
            if (enter < nearest && crossed[0] != null) {
                nearest = enter;
                face = crossed[0];
            }
        }
        return face == null ? null : new BlockHitResult(from.lerp(to, nearest), face, pos, false);
    }

    /**
     * How far along the segment (0..1) it first enters the box, or NaN when it misses; crossed[0] is set to the face
     * it crosses, or null when it starts inside.
     */
    private double enter(Vec3 from, Vec3 to, Direction[] crossed) {
        double enter = Double.NEGATIVE_INFINITY;
        double exit = 1;
        crossed[0] = null;
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] min = {minX, minY, minZ};
        double[] max = {maxX, maxY, maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return Double.NaN;
                continue;
            }
            double near = (min[axis] - start[axis]) / delta[axis];
            double far = (max[axis] - start[axis]) / delta[axis];
            if (Math.min(near, far) > enter) {
                enter = Math.min(near, far);
                // Moving up the axis, the ray enters through the box's low face, which faces down the axis.
                crossed[0] = delta[axis] > 0 ? LOW_FACES[axis] : LOW_FACES[axis].getOpposite();
            }
            exit = Math.min(exit, Math.max(near, far));
        }
        if (Math.max(enter, 0) > exit) return Double.NaN;
        if (enter < 0) crossed[0] = null;
        return Math.max(enter, 0);
    }

    @Override
    public boolean equals(Object other) {
        // Compares with ==, so 0.0 and -0.0 match and NaN never does, unlike Minecraft, which uses
        // Double.compare.
        return other instanceof AABB box && box.minX == minX && box.minY == minY && box.minZ == minZ
                && box.maxX == maxX && box.maxY == maxY && box.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
