/*
 * Places research cards in a left-to-right tree built from prerequisite links. forDependencies
 * runs a topological sort that gives each node a column rank equal to its longest prerequisite
 * chain, and it picks one prerequisite as the node's tree parent. positions then turns the card
 * sizes into coordinates. Column x offsets come from the widest card in each rank. For vertical
 * placement, subtree heights are stacked bottom-up, and then nodes are centred top-down over their
 * branches.
 */
package com.cyledex.data_energistics.common.gui.research;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectHeapPriorityQueue;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Comparator;

import net.minecraft.resources.ResourceLocation;

final class ResearchGraphLayout {
    private static final int COLUMN_GAP = 44;
    private static final int ROW_GAP = 26;
    /**
     * Column index for each node; roots are absent from the map and read as 0 through its default
     * value.
     */
    private final Object2IntOpenHashMap<ResourceLocation> ranks = new Object2IntOpenHashMap<>();
    private final Object2ObjectMap<ResourceLocation, ObjectList<ResourceLocation>> branches = new Object2ObjectOpenHashMap<>();
    /**
     * Topological order, in which every node comes after all of its in-map prerequisites.
     */
    private final ObjectList<ResourceLocation> ordered = new ObjectArrayList<>();
    private final ObjectList<ResourceLocation> roots = new ObjectArrayList<>();

    static ResearchGraphLayout forDependencies(
            Object2ObjectMap<ResourceLocation, ObjectSet<ResourceLocation>> dependencies) {
        var layout = new ResearchGraphLayout();
        var children = new Object2ObjectOpenHashMap<ResourceLocation, ObjectList<ResourceLocation>>();
        var remaining = new Object2IntOpenHashMap<ResourceLocation>();
        // Ordering by the id string keeps the sort order and the sibling order deterministic,
        // whatever the hash iteration order.
        var byId = Comparator.comparing(ResourceLocation::toString);
        var ready = new ObjectHeapPriorityQueue<>(byId);

        for (var node : dependencies.keySet())
            children.put(node, new ObjectArrayList<>());

        for (var current : dependencies.object2ObjectEntrySet()) {
            var degree = 0;
            // Prerequisites outside the map are skipped, so they neither block a node nor count
            // toward its degree.
            for (var prerequisite : current.getValue()) {
                if (!dependencies.containsKey(prerequisite))
                    continue;
                children.get(prerequisite).add(current.getKey());
                degree++;
            }
            remaining.put(current.getKey(), degree);
            if (degree == 0)
                ready.enqueue(current.getKey());
        }

        var order = layout.ordered;
        while (!ready.isEmpty()) {
            var current = ready.dequeue();
            order.add(current);
            for (var successor : children.get(current)) {
                // Rank becomes the longest path, so a node that needs A (rank 0) and B (rank 2)
                // ends at rank 3.
                layout.ranks.put(successor, Math.max(layout.ranks.getInt(successor),
                        layout.ranks.getInt(current) + 1));
                var count = remaining.getInt(successor) - 1;
                remaining.put(successor, count);
                if (count == 0)
                    ready.enqueue(successor);
            }
        }
        // Nodes left unsorted lie on or behind a cycle, so a short order means the dependencies
        // are not acyclic.
        if (order.size() != dependencies.size())
            throw new IllegalArgumentException(
                    "Research layout requires an acyclic graph");

        var branchLists = layout.branches;
        for (var node : order)
            branchLists.put(node, new ObjectArrayList<>());
        var roots = layout.roots;
        for (var node : order) {
            // The tree parent is the prerequisite with the fewest children, then the highest rank,
            // then the smallest id. A node with no in-map prerequisite becomes a root.
            Comparator<ResourceLocation> parentOrder = Comparator
                    .comparingInt((ResourceLocation candidate) -> children.get(candidate).size())
                    .thenComparing(Comparator.comparingInt((ResourceLocation candidate) -> layout.ranks.getInt(candidate)).reversed())
                    .thenComparing(byId);
            ResourceLocation parent = null;
            for (var dependency : dependencies.get(node)) {
                if (!dependencies.containsKey(dependency))
                    continue;
                if (parent == null || parentOrder.compare(dependency, parent) < 0)
                    parent = dependency;
            }
            if (parent == null)
                roots.add(node);
            else
                branchLists.get(parent).add(node);
        }
        roots.sort(byId);
        branchLists.values().forEach(values -> values.sort(byId));
        return layout;
    }

    /**
     * sizes must hold a size for every laid-out node. An unknown node throws, and a rank with no
     * sized card gets zero width.
     */
    Object2ObjectMap<ResourceLocation, Position> positions(Object2ObjectMap<ResourceLocation, CardSize> sizes) {
        var columnWidth = new Int2IntOpenHashMap();
        var maxRank = 0;
        for (var current : sizes.object2ObjectEntrySet()) {
            var node = current.getKey();
            if (!branches.containsKey(node))
                throw new IllegalArgumentException("Unknown research layout node: " + node);
            var rank = ranks.getInt(node);
            columnWidth.put(rank, Math.max(columnWidth.get(rank), current.getValue().width()));
            maxRank = Math.max(maxRank, rank);
        }
        var columns = new Int2IntOpenHashMap();
        var x = 0;
        // Each column starts after the earlier widths plus 44-pixel gaps, so widths 60 and 80 put
        // ranks 0, 1 and 2 at x 0, 104 and 228.
        for (var rank = 0; rank <= maxRank; rank++) {
            columns.put(rank, x);
            x += columnWidth.get(rank) + COLUMN_GAP;
        }

        var branchHeight = new Object2IntOpenHashMap<ResourceLocation>();
        var childrenHeight = new Object2IntOpenHashMap<ResourceLocation>();
        // Walking the order backwards finishes every child before its parent. Children of 20 and
        // 30 pixels stack to 20+26+30 = 76, so a 40-pixel card gets a branch height of 76.
        for (var index = ordered.size() - 1; index >= 0; index--) {
            var node = ordered.get(index);
            var children = branches.get(node);
            var stacked = 0;
            for (var child : children)
                stacked += branchHeight.getInt(child);
            if (!children.isEmpty())
                stacked += (children.size() - 1) * ROW_GAP;
            childrenHeight.put(node, stacked);
            branchHeight.put(node, Math.max(sizes.get(node).height(), stacked));
        }

        // Roots start the stacking, and each child's entry is later written with the top its
        // parent assigns.
        var rootY = new Object2IntOpenHashMap<ResourceLocation>();
        var y = 0;
        for (var root : roots) {
            rootY.put(root, y);
            y += branchHeight.getInt(root) + ROW_GAP;
        }
        var positions = new Object2ObjectOpenHashMap<ResourceLocation, Position>();
        for (var node : ordered) {
            var top = rootY.getInt(node);
            var height = branchHeight.getInt(node);
            // The card is centred in its branch: top + (76 - 40) / 2 = top + 18 in the example
            // above.
            positions.put(node, new Position(columns.get(ranks.getInt(node)),
                    top + (height - sizes.get(node).height()) / 2));
            // Children are centred as well, and their tops are stored before the forward walk
            // reaches them.
            var childY = top + (height - childrenHeight.getInt(node)) / 2;
            for (var child : branches.get(node)) {
                rootY.put(child, childY);
                childY += branchHeight.getInt(child) + ROW_GAP;
            }
        }
        return positions;
    }

    record Position(int x, int y) { }
    record CardSize(int width, int height) { }
}
