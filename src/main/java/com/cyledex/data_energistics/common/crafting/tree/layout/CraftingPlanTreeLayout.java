/*
 * Computes a column and a vertical center for every plan node. layout builds, for each node, the
 * list of nodes feeding it from the edges. It assigns columns by a breadth-first walk over those
 * lists, first from the root and then from any node still unplaced. It then passes one Block per
 * node to CraftingPlanBranchPlacement for the centers. The returned map follows the graph's node
 * order.
 */
package com.cyledex.data_energistics.common.crafting.tree.layout;

import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

/**
 * Places a plan graph as a tree growing to the right: the root in column 0, every other node one
 * column right of its nearest consumer, and nodes a cycle leads back to keep their first column.
 * Vertical centers come from CraftingPlanBranchPlacement.
 */
public final class CraftingPlanTreeLayout {
    private CraftingPlanTreeLayout() {
    }

    /**
     * column counts breadth-first steps from the node a search started at; center is the value the
     * branch placement returned for the node.
     */
    public record Placement(int column, double center) {
    }

    public static Int2ObjectMap<Placement> layout(CraftingPlanGraph graph, double nodeHeight, double verticalGap) {
        Int2ObjectMap<IntList> inputs = new Int2ObjectOpenHashMap<>();
        for (var node : graph.nodes()) {
            inputs.put(node.id(), new IntArrayList());
        }
        for (var edge : graph.edges()) {
            // Each input list keeps edge order, which sets the order the search visits neighbours;
            // a duplicated edge adds the input twice, and the second visit finds it already
            // placed.
            inputs.get(edge.consumer()).add(edge.input());
        }
        // Breadth first from the root, then from each node left unreached, in node order.
        var columns = new Int2IntOpenHashMap();
        // -1 marks a node with no column yet; every assigned column is 0 or more.
        columns.defaultReturnValue(-1);
        columnsFrom(graph.rootId(), inputs, columns);
        for (var node : graph.nodes()) {
            if (columns.get(node.id()) < 0) {
                // A node unreachable from the root starts its own search at column 0. Example:
                // with root 0 and a node 5 that feeds nothing, node 5 is also placed in column 0.
                columnsFrom(node.id(), inputs, columns);
            }
        }
        var blocks = new ObjectArrayList<CraftingPlanBranchPlacement.Block>();
        for (var node : graph.nodes()) {
            blocks.add(new CraftingPlanBranchPlacement.Block(node.id(), columns.get(node.id()), nodeHeight, inputs.get(node.id())));
        }
        var centers = CraftingPlanBranchPlacement.centers(blocks, graph.rootId(), verticalGap);
        Int2ObjectMap<Placement> placements = new Int2ObjectLinkedOpenHashMap<>();
        for (var node : graph.nodes()) {
            placements.put(node.id(), new Placement(columns.get(node.id()), centers.get(node.id())));
        }
        return placements;
    }

    private static void columnsFrom(int start, Int2ObjectMap<IntList> inputs, Int2IntOpenHashMap columns) {
        var queue = new IntArrayFIFOQueue();
        columns.put(start, 0);
        queue.enqueue(start);
        while (!queue.isEmpty()) {
            int node = queue.dequeueInt();
            for (int input : inputs.get(node)) {
                // The first visit wins, so a node reached by two consumers takes the shallower
                // one's column plus one, and a cycle back to a placed node changes nothing.
                // Example: root 0 takes 1 and 2, and 2 also takes 1, so node 1 lands in column 1,
                // not 2.
                if (columns.get(input) < 0) {
                    columns.put(input, columns.get(node) + 1);
                    queue.enqueue(input);
                }
            }
        }
    }
}
