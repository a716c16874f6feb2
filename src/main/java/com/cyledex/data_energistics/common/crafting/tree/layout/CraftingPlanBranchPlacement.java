/*
 * Computes vertical center positions for crafting-plan blocks laid out in rank columns. It first
 * walks the dependency graph depth-first from the root to number blocks and group them into trees.
 * It then picks one owning parent per block, which yields a forest used to order each column. Each
 * column is packed against anchor centers twice, first forward from parents, then backward from
 * owned children.
 */
package com.cyledex.data_energistics.common.crafting.tree.layout;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.doubles.DoubleComparators;
import it.unimi.dsi.fastutil.ints.Int2DoubleMap;
import it.unimi.dsi.fastutil.ints.Int2DoubleOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectAVLTreeMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntComparator;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Comparator;
import java.util.concurrent.CancellationException;

final class CraftingPlanBranchPlacement {
    private CraftingPlanBranchPlacement() {
    }

    /**
     * Returns block id to center. Every dependency id must be a block in the list, and only edges
     * to a strictly higher rank count. Ranks with no blocks simply produce no column.
     */
    static Int2DoubleMap centers(ObjectList<Block> blocks, int rootId, double verticalGap) {
        Int2ObjectMap<Block> byId = new Int2ObjectOpenHashMap<>();
        Int2ObjectMap<IntList> disjointChildren = new Int2ObjectOpenHashMap<>();
        for (var block : blocks) {
            byId.put(block.id(), block);
            disjointChildren.put(block.id(), new IntArrayList());
        }
        // Both maps are filled by visit: order holds the preorder index and trees holds the index
        // of the tree's starting block.
        var order = new Int2IntOpenHashMap();
        var trees = new Int2IntOpenHashMap();
        visit(rootId, byId, order, trees);
        // Blocks unreachable from the root start new trees in rank, then id, order, so every block
        // gets an order and a tree.
        var sortedBlocks = new ObjectArrayList<>(blocks);
        sortedBlocks.sort(Comparator
                .comparingInt(Block::rank)
                .thenComparingInt(Block::id));
        for (var block : sortedBlocks) {
            if (!order.containsKey(block.id())) {
                visit(block.id(), byId, order, trees);
            }
        }

        // An ownerless block keeps -1 here. Later, any parent that preferredOwner favors replaces
        // the earlier owner.
        var primaryOwners = new Int2IntOpenHashMap();
        primaryOwners.defaultReturnValue(-1);
        for (var block : sortedBlocks) {
            checkInterrupted();
            for (int dependency : block.dependencies()) {
                var child = byId.get(dependency);
                // The root is never owned, so it always becomes a disjoint root.
                if (child.rank() <= block.rank() || dependency == rootId) {
                    continue;
                }
                int currentOwner = primaryOwners.get(dependency);
                if (currentOwner < 0 || preferredOwner(block, byId.get(currentOwner), order, trees)) {
                    primaryOwners.put(dependency, block.id());
                }
            }
        }

        // Owner links form a forest. Children are sorted by the first preorder so siblings keep
        // their discovery order.
        var disjointRoots = new IntArrayList();
        for (var block : sortedBlocks) {
            int owner = primaryOwners.get(block.id());
            if (owner < 0) {
                disjointRoots.add(block.id());
            } else {
                disjointChildren.get(owner).add(block.id());
            }
        }
        disjointRoots.sort((IntComparator) (first, second) -> Integer.compare(order.get(first), order.get(second)));
        for (var children : disjointChildren.values()) {
            children.sort((IntComparator) (first, second) -> Integer.compare(order.get(first), order.get(second)));
        }

        // Parents keep all lower-rank referrers, not just the owner. The AVL map yields columns in
        // ascending rank.
        Int2ObjectMap<IntList> parents = new Int2ObjectOpenHashMap<>();
        Int2ObjectMap<ObjectList<Block>> columns = new Int2ObjectAVLTreeMap<>();
        for (var block : sortedBlocks) {
            parents.put(block.id(), new IntArrayList());
            columns.computeIfAbsent(block.rank(), ignored -> new ObjectArrayList<Block>()).add(block);
        }
        for (var block : sortedBlocks) {
            for (int dependency : block.dependencies()) {
                if (byId.get(dependency).rank() > block.rank()) {
                    parents.get(dependency).add(block.id());
                }
            }
        }

        // Renumbers blocks by a preorder walk of the owner forest, so a subtree's blocks stay
        // contiguous within each column.
        order.clear();
        for (int root : disjointRoots) {
            var stack = new IntArrayList();
            stack.push(root);
            while (!stack.isEmpty()) {
                int blockId = stack.popInt();
                order.put(blockId, order.size());
                var children = disjointChildren.get(blockId);
                for (int index = children.size() - 1; index >= 0; index--) {
                    stack.push(children.getInt(index));
                }
            }
        }
        var orderedColumns = new ObjectArrayList<>(columns.values());
        for (var column : orderedColumns) {
            column.sort(Comparator.comparingInt(block -> order.get(block.id())));
        }

        // Ascending columns see their parents already placed. The descending pass then re-centers
        // parents on their owned children. A missing center reads as 0.0.
        var centers = new Int2DoubleOpenHashMap();
        for (var column : orderedColumns) {
            pack(column, parents, centers, verticalGap);
        }
        for (int index = orderedColumns.size() - 1; index >= 0; index--) {
            pack(orderedColumns.get(index), disjointChildren, centers, verticalGap);
        }
        return centers;
    }

    /**
     * Places the column in its current order with at least verticalGap between neighbouring edges.
     * Centers are kept as close as possible, in squared distance, to each block's anchor median.
     */
    private static void pack(
            ObjectList<Block> column,
            Int2ObjectMap<IntList> anchors,
            Int2DoubleMap centers,
            double verticalGap
    ) {
        checkInterrupted();
        int count = column.size();
        double[] local = new double[count];
        double[] average = new double[count];
        int[] size = new int[count];
        int stack = 0;
        DoubleArrayList targets = new DoubleArrayList();
        for (int index = 0; index < count; index++) {
            var block = column.get(index);
            if (index > 0) {
                var previous = column.get(index - 1);
                // Local holds the tightest offsets. For heights 10, 10 and gap 2, local is [0,
                // 12].
                local[index] = local[index - 1]
                        + (previous.height() + block.height()) / 2.0
                        + verticalGap;
            }
            targets.clear();
            for (int anchor : anchors.get(block.id())) {
                targets.add(centers.get(anchor));
            }
            targets.sort(DoubleComparators.NATURAL_COMPARATOR);
            // With no anchors, the block keeps its existing center. The median of [1, 5] is 3, and
            // of [1, 5, 9] is 5.
            double target = targets.isEmpty()
                    ? centers.get(block.id())
                    : (targets.getDouble((targets.size() - 1) / 2)
                    + targets.getDouble(targets.size() / 2)) / 2.0;
            // Average holds each pooled group's shift sum, divided by size when compared. Shifts
            // must not decrease down the column, or blocks would overlap.
            average[stack] = target - local[index];
            size[stack++] = 1;
            // Adjacent groups merge when the earlier mean exceeds the later one. With both targets
            // 0, shifts 0 and -12 merge to mean -6, giving centers -6 and 6.
            while (stack > 1 && average[stack - 2] / size[stack - 2]
                    > average[stack - 1] / size[stack - 1]) {
                average[stack - 2] += average[stack - 1];
                size[stack - 2] += size[stack - 1];
                stack--;
            }
        }

        // Each block in a group gets the group's mean shift plus its own local offset.
        int index = 0;
        for (int blockIndex = 0; blockIndex < stack; blockIndex++) {
            double cluster = average[blockIndex] / size[blockIndex];
            for (int end = 0; end < size[blockIndex]; end++, index++) {
                centers.put(column.get(index).id(), cluster + local[index]);
            }
        }
    }

    /**
     * Lower tree index wins first, then the higher rank (the nearer parent), then the earlier
     * preorder.
     */
    private static boolean preferredOwner(Block candidate, Block current, Int2IntMap order, Int2IntMap trees) {
        int tree = Integer.compare(trees.get(candidate.id()), trees.get(current.id()));
        if (tree != 0) {
            return tree < 0;
        }
        if (candidate.rank() != current.rank()) {
            return candidate.rank() > current.rank();
        }
        return order.get(candidate.id()) < order.get(current.id());
    }

    /**
     * Iterative preorder over higher-rank dependencies. Blocks already numbered are skipped, so
     * shared descendants stay in the first tree that reaches them.
     */
    private static void visit(
            int rootId,
            Int2ObjectMap<Block> blocks,
            Int2IntMap order,
            Int2IntMap trees
    ) {
        // The tree is identified by the order index of its first block.
        int tree = order.size();
        var stack = new IntArrayList();
        stack.push(rootId);
        while (!stack.isEmpty()) {
            checkInterrupted();
            int blockId = stack.popInt();
            if (order.containsKey(blockId)) {
                continue;
            }
            order.put(blockId, order.size());
            trees.put(blockId, tree);
            var block = blocks.get(blockId);
            var dependencies = block.dependencies();
            // Pushing in reverse makes dependencies pop in list order.
            for (int index = dependencies.size() - 1; index >= 0; index--) {
                int dependency = dependencies.getInt(index);
                if (blocks.get(dependency).rank() > block.rank()) {
                    stack.push(dependency);
                }
            }
        }
    }

    /**
     * Throws without clearing the interrupt flag, so callers further up can still see the
     * interrupt.
     */
    private static void checkInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException();
        }
    }

    /**
     * Rank is the column, height sets spacing, and dependencies are block ids.
     */
    record Block(int id, int rank, double height, IntList dependencies) {
    }
}
