// Stand-in for Minecraft's VoxelShape: a shape made of boxes (a block's relative to the block, the level's collisions in
// world coordinates), and the ray clip against a block's shape.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * The ray's hit on this shape of the block at pos: a ray that starts inside it hits at once, facing back along the
     * ray; else where it crosses a box's face, on that face; null when it misses.
     */
    public @Nullable BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        Vec3 ray = to.subtract(from);
        if (isEmpty() || ray.lengthSqr() < 1.0E-7) return null;
        Vec3 start = from.add(ray.scale(0.001));
        for (AABB box : boxes) {
            if (box.move(pos.getX(), pos.getY(), pos.getZ()).contains(start)) {
                return new BlockHitResult(start, Direction.getNearest(ray.x, ray.y, ray.z).getOpposite(), pos, true);
            }
        }
        return AABB.clip(boxes, from, to, pos);
    }
}
