/*
 * Runs an incremental A* search over block positions for a floating gun, in slices so the work
 * spreads across ticks. The constructor seeds the open heap with the block holding the gun's box
 * centre; advance expands up to a budget of nodes, stepping to the six face neighbours at unit
 * cost with straight-line distance to the goal as the estimate, and accepts a neighbour only if
 * clear says the gun's box can sweep there. It finishes on reaching a visible goal within two
 * blocks, an empty heap, a closed-set cap, or a removed gun; only the first leaves a result.
 */
package com.cyledex.data_energistics.common.weapon.platform.flight;

import it.unimi.dsi.fastutil.longs.Long2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectHeapPriorityQueue;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

final class FlightPathSearch {
    private final FloatingGunFlight gun;
    private final Vec3 goal;
    private final long start;
    private final ObjectHeapPriorityQueue<Node> open = new ObjectHeapPriorityQueue<>();
    /**
     * Best known cost per packed block position; unseen positions read as infinity, so any first
     * route to them wins the comparison in advance.
     */
    private final Long2DoubleOpenHashMap costs = new Long2DoubleOpenHashMap();
    /**
     * Maps each reached position to the position it was reached from, which the goal branch walks
     * back to start.
     */
    private final Long2LongOpenHashMap parents = new Long2LongOpenHashMap();
    private final LongOpenHashSet closed = new LongOpenHashSet();
    private @Nullable ObjectList<Vec3> result;
    private boolean complete;

    FlightPathSearch(FloatingGunFlight gun, Vec3 goal) {
        this.gun = gun;
        this.goal = goal;
        this.start = BlockPos.containing(gun.getBoundingBox().getCenter()).asLong();
        this.costs.defaultReturnValue(Double.POSITIVE_INFINITY);
        this.costs.put(this.start, 0);
        this.open.enqueue(new Node(this.start, 0, center(this.start).distanceTo(goal)));
    }

    /**
     * Returns true once the search is finished for any reason, which tells the scheduler not to
     * re-queue it.
     */
    boolean advance(int budget) {
        if (gun.isRemoved()) {
            complete = true;
            return true;
        }

        for (; budget-- > 0 && !open.isEmpty(); ) {
            Node node = open.dequeue();
            // A position can sit in the heap several times after its cost improved; only the
            // first, cheapest pop is expanded and the rest are skipped.
            if (!closed.add(node.position())) continue;

            Vec3 from = center(node.position());
            // Squared distance below 4 means the block centre is within 2 blocks of the goal, and
            // the last leg must also be sweepable.
            if (from.distanceToSqr(goal) < 4 && clear(gun, from, goal)) {
                ObjectArrayList<Vec3> reversed = new ObjectArrayList<>();
                reversed.add(goal);
                // The start block itself is not added, so the path begins at the first step away
                // from it; if the goal is reached from start, the path is just the goal.
                for (long cursor = node.position(); cursor != start; cursor = parents.get(cursor)) {
                    reversed.add(center(cursor));
                }
                result = new ObjectArrayList<>(reversed.size());
                for (int index = reversed.size() - 1; index >= 0; index--) result.add(reversed.get(index));
                complete = true;
                return true;
            }
            // Gives up after 16,384 expanded nodes, leaving result null, which the gun treats as
            // an unreachable destination.
            if (closed.size() >= 16_384) {
                complete = true;
                return true;
            }

            BlockPos position = BlockPos.of(node.position());
            for (Direction direction : Direction.values()) {
                BlockPos next = position.relative(direction);
                long key = next.asLong();
                double cost = node.cost() + 1;
                if (closed.contains(key) || cost >= costs.get(key)) continue;
                if (!clear(gun, from, Vec3.atCenterOf(next))) continue;
                costs.put(key, cost);
                parents.put(key, node.position());
                open.enqueue(new Node(key, cost, cost + Vec3.atCenterOf(next).distanceTo(goal)));
            }
        }
        // Reached when the budget runs out with nodes left (not finished) or the heap empties with
        // no route (finished, result null).
        complete = open.isEmpty();
        return complete;
    }

    // Sweeps the gun's box along the segment in unit steps; unloaded chunks and out-of-world heights count as blocked.
    static boolean clear(FloatingGunFlight gun, Vec3 from, Vec3 to) {
        double halfWidth = gun.getBbWidth() / 2;
        double halfHeight = gun.getBbHeight() / 2;
        // One step per block of length, at least one, e.g. a 2.3-block segment is checked in 3
        // sub-segments.
        int steps = Math.max(1, (int) Math.ceil(from.distanceTo(to)));
        Vec3 start = from;
        for (int step = 1; step <= steps; step++) {
            Vec3 end = from.lerp(to, step / (double) steps);
            // The box is centred on the step start and stretched toward the step end, so it covers
            // the whole swept volume of that step.
            AABB box = AABB.ofSize(start, gun.getBbWidth(), gun.getBbHeight(), gun.getBbWidth()).expandTowards(end.subtract(start));
            if (box.minY < gun.level().getMinBuildHeight() || box.maxY > gun.level().getMaxBuildHeight()) return false;
            // Chunk coordinates come from block coordinates shifted right by 4, covering every
            // chunk the swept box touches.
            for (int x = BlockPos.containing(box.minX, 0, 0).getX() >> 4; x <= BlockPos.containing(box.maxX, 0, 0).getX() >> 4; x++) {
                for (int z = BlockPos.containing(0, 0, box.minZ).getZ() >> 4; z <= BlockPos.containing(0, 0, box.maxZ).getZ() >> 4; z++) {
                    if (!gun.level().getChunkSource().hasChunk(x, z)) return false;
                }
            }
            for (VoxelShape shape : gun.level().getBlockCollisions(gun, box)) for (AABB obstacle : shape.toAabbs()) {
                // Growing each obstacle by the gun's half extents lets the centre line stand in
                // for the whole box: the centre touching the grown box means the gun touches the
                // block.
                AABB expanded = obstacle.inflate(halfWidth, halfHeight, halfWidth);
                if (expanded.contains(start) || expanded.contains(end) || expanded.clip(start, end).isPresent()) return false;
            }
            start = end;
        }
        return true;
    }

    boolean complete() {
        return complete;
    }

    /**
     * Only marks the search finished; the scheduler drops it when it next comes up.
     */
    void cancel() {
        complete = true;
    }

    @Nullable ObjectList<Vec3> result() {
        return result;
    }

    Vec3 goal() {
        return goal;
    }

    private static Vec3 center(long position) {
        return Vec3.atCenterOf(BlockPos.of(position));
    }

    /**
     * Score is cost plus estimated remaining distance, and ordering by score alone makes the heap
     * pop the most promising node first.
     */
    private record Node(long position, double cost, double score) implements Comparable<Node> {
        @Override
        public int compareTo(Node other) {
            return Double.compare(score, other.score);
        }
    }
}
