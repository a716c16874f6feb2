/*
 * Immutable snapshot of a crafting plan as nodes, consumer-to-input edges and cycles. The compact
 * constructor copies the three lists into immutable lists, then checks that node ids are
 * non-negative and distinct, that the root is one of them, and that every edge and cycle names
 * only known ids. Any failure throws IllegalArgumentException. A constructed graph can therefore
 * be looked up by id without missing entries, which CraftingPlanTreeLayout depends on when it
 * fetches input lists by consumer id.
 */
package com.cyledex.data_energistics.common.crafting.tree.model;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntLists;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigInteger;

/**
 * A crafting plan as a graph for the plan tree: one node per planned key (crafted, taken from
 * storage or missing), an edge from each consumer to each node feeding it, and the cycles whose
 * nodes feed each other. Node ids are unique and non-negative; edges and cycles name only nodes
 * of the graph.
 */
public record CraftingPlanGraph(Header header, int rootId, ObjectList<Node> nodes, ObjectList<Edge> edges,
        ObjectList<Cycle> cycles) {
    public CraftingPlanGraph {
        // Copying before wrapping means later changes to the caller's lists do not reach the
        // graph.
        nodes = FastUtilCollections.immutableList(new ObjectArrayList<>(nodes));
        edges = FastUtilCollections.immutableList(new ObjectArrayList<>(edges));
        cycles = FastUtilCollections.immutableList(new ObjectArrayList<>(cycles));
        var ids = new IntOpenHashSet();
        for (var node : nodes) {
            // IntOpenHashSet.add returns false for an id already seen, which is how duplicates are
            // caught.
            if (node.id() < 0 || !ids.add(node.id())) {
                throw new IllegalArgumentException("Invalid or duplicate plan node id " + node.id());
            }
        }
        // Checked after the id set is complete, so the root may appear anywhere in the node list.
        if (!ids.contains(rootId)) {
            throw new IllegalArgumentException("The plan graph's root " + rootId + " is not one of its nodes");
        }
        for (var edge : edges) {
            if (!ids.contains(edge.consumer()) || !ids.contains(edge.input())) {
                throw new IllegalArgumentException("A plan edge names an unknown node");
            }
        }
        for (var cycle : cycles) {
            if (!cycle.nodeIds().intStream().allMatch(ids::contains)) {
                throw new IllegalArgumentException("A plan cycle names an unknown node");
            }
        }
    }

    /** The plan the graph shows: its revision, the requested key and amount. */
    public record Header(long planRevision, AEKey target, BigInteger requestedAmount) {
    }

    /** amount is how much of the key the plan moves through this node. */
    public record Node(int id, AEKey what, Kind kind, BigInteger amount) {
    }

    public enum Kind {
        CRAFTED,
        STORED,
        MISSING
    }

    /** The consumer node takes amount of the input node's key. */
    public record Edge(int consumer, int input, BigInteger amount) {
    }

    /** ordinal tells the cycles of one plan apart; nodeIds are the nodes that feed each other. */
    public record Cycle(int ordinal, IntList nodeIds) {
        public Cycle {
            // Copying keeps the cycle fixed if the caller's list changes later; repeated ids are
            // kept as given.
            nodeIds = IntLists.unmodifiable(new IntArrayList(nodeIds));
        }
    }
}
