/*
 * Builds the key dependency graph of a set of variants and splits it into strongly connected
 * components. of gives every key a dense index and lists each key's producers. It then links each
 * key to the inputs of its producers and runs an iterative Tarjan over those links. Finally it
 * groups keys by component and marks as cycle variants those with an input in the same component
 * as one of their outputs.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntMaps;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectLinkedOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectList;

/**
 * Key dependency graph of a set of variants (each output depends on each input of its variant),
 * split into strongly connected components. Components are numbered in reverse topological
 * order: every component's inputs lie in components with a lower or equal index.
 */
public record TrinityCraftingTopology(
        Object2ObjectMap<AEKey, ObjectList<TrinityPatternVariant>> variantsByOutputKey,
        Object2IntMap<AEKey> componentByKey,
        ObjectList<TrinityStronglyConnectedComponent> components) {

    public static TrinityCraftingTopology of(ObjectList<TrinityPatternVariant> variants) {
        var byOutput = new Object2ObjectLinkedOpenHashMap<AEKey, ObjectList<TrinityPatternVariant>>();
        var keys = new ObjectArrayList<AEKey>();
        var indexOf = new Object2IntOpenHashMap<AEKey>();
        // putIfAbsent and getInt report this -1 for absent keys, which register relies on to tell
        // a new key from a known one.
        indexOf.defaultReturnValue(-1);
        for (var variant : variants) {
            for (var key : variant.inputs().keySet()) {
                register(key, keys, indexOf);
            }
            for (var key : variant.outputs().keySet()) {
                register(key, keys, indexOf);
                byOutput.computeIfAbsent(key, ignored -> new ObjectArrayList<>()).add(variant);
            }
        }
        // Successors of a key are the inputs of the variants producing it.
        var successors = new ObjectArrayList<IntArrayList>();
        for (var key : keys) {
            var next = new IntArrayList();
            // A key that no variant produces has no successors and ends up a sink.
            for (var variant : byOutput.getOrDefault(key, ObjectArrayList.of())) {
                for (var input : variant.inputs().keySet()) {
                    next.add(indexOf.getInt(input));
                }
            }
            successors.add(next);
        }

        // Example: v1 turns A into B, v2 turns B into A, v3 turns B into C. Indices are A0, B1,
        // C2, and successors are A→[B], B→[A], C→[B]. Tarjan closes {A,B} as component 0 and {C}
        // as component 1, so C's input B lies in a lower component.
        int[] component = tarjan(successors);
        // The count is the largest component number plus one; with no keys it stays 0 and no
        // components are built.
        int count = 0;
        for (int value : component) {
            count = Math.max(count, value + 1);
        }
        var componentKeys = new ObjectArrayList<ObjectLinkedOpenHashSet<AEKey>>();
        var cycleVariants = new ObjectArrayList<ObjectList<TrinityPatternVariant>>();
        for (int index = 0; index < count; index++) {
            componentKeys.add(new ObjectLinkedOpenHashSet<>());
            cycleVariants.add(new ObjectArrayList<>());
        }
        var componentByKey = new Object2IntOpenHashMap<AEKey>();
        for (int index = 0; index < keys.size(); index++) {
            componentByKey.put(keys.get(index), component[index]);
            componentKeys.get(component[index]).add(keys.get(index));
        }
        for (var variant : variants) {
            for (var output : variant.outputs().keySet()) {
                int outputComponent = componentByKey.getInt(output);
                // In the example, v1 and v2 are internal to component 0, while v3 makes C from B
                // in another component and stays out. A variant consuming its own output is
                // internal to that key's single-key component.
                boolean internal = variant.inputs().keySet().stream()
                        .anyMatch(input -> componentByKey.getInt(input) == outputComponent);
                // A variant with several outputs in one component would otherwise be added once
                // per output.
                if (internal && !cycleVariants.get(outputComponent).contains(variant)) {
                    cycleVariants.get(outputComponent).add(variant);
                }
            }
        }
        var components = new ObjectArrayList<TrinityStronglyConnectedComponent>();
        for (int index = 0; index < count; index++) {
            components.add(new TrinityStronglyConnectedComponent(index,
                    FastUtilCollections.immutableSet(componentKeys.get(index)),
                    FastUtilCollections.immutableList(cycleVariants.get(index))));
        }
        return new TrinityCraftingTopology(FastUtilCollections.immutableMap(byOutput),
                Object2IntMaps.unmodifiable(componentByKey), FastUtilCollections.immutableList(components));
    }

    private static void register(AEKey key, ObjectList<AEKey> keys, Object2IntOpenHashMap<AEKey> indexOf) {
        // Only the first sighting appends the key, so its index equals its position in keys.
        if (indexOf.putIfAbsent(key, keys.size()) == -1) {
            keys.add(key);
        }
    }

    /** Iterative Tarjan; components come out sinks first. */
    private static int[] tarjan(ObjectList<IntArrayList> successors) {
        // index is the visit order, low is the smallest index reachable through on-stack nodes,
        // and edge is the next successor position to try for each node. call stands in for the
        // recursion stack.
        int size = successors.size();
        int[] index = new int[size];
        int[] low = new int[size];
        int[] component = new int[size];
        int[] edge = new int[size];
        boolean[] onStack = new boolean[size];
        java.util.Arrays.fill(index, -1);
        var stack = new IntArrayList();
        var call = new IntArrayList();
        int counter = 0;
        int components = 0;
        for (int start = 0; start < size; start++) {
            if (index[start] >= 0) {
                continue;
            }
            call.push(start);
            index[start] = low[start] = counter++;
            stack.push(start);
            onStack[start] = true;
            while (!call.isEmpty()) {
                int node = call.topInt();
                var next = successors.get(node);
                // Takes one edge at a time and continues, so a node is revisited from the call
                // stack until its successors are exhausted.
                if (edge[node] < next.size()) {
                    int target = next.getInt(edge[node]++);
                    if (index[target] < 0) {
                        index[target] = low[target] = counter++;
                        stack.push(target);
                        onStack[target] = true;
                        call.push(target);
                    } else if (onStack[target]) {
                        low[node] = Math.min(low[node], index[target]);
                    }
                    continue;
                }
                call.popInt();
                if (!call.isEmpty()) {
                    int parent = call.topInt();
                    low[parent] = Math.min(low[parent], low[node]);
                }
                // A node whose low equals its own index roots a component: it and everything
                // pushed after it are popped and numbered together. Sinks close first, so they get
                // the lowest numbers.
                if (low[node] == index[node]) {
                    int member;
                    do {
                        member = stack.popInt();
                        onStack[member] = false;
                        component[member] = components;
                    } while (member != node);
                    components++;
                }
            }
        }
        return component;
    }
}
