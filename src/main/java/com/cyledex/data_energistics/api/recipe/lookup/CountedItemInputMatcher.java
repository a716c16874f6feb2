/*
 * Decides whether counted item requirements can be met from a list of input slots and, if so, how
 * many items to take from each slot. match merges slots holding the same item and components, then
 * builds a source-requirement-input-sink flow network whose capacities are requirement counts and
 * merged stack sizes, and solves it with FlowNetwork. Success needs a flow equal to the sum of all
 * requirement counts. The flow left on each input-to-sink edge is then spread over that item's
 * slots in slot order.
 */
package com.cyledex.data_energistics.api.recipe.lookup;

import com.cyledex.data_energistics.api.recipe.ingredient.CountedItemRequirement;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.BiFunction;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.jspecify.annotations.Nullable;

/// Finds a bipartite matching between counted item requirements and physical item stacks.
///
/// Duplicated item inputs are aggregated and the requirement graph is solved as an integer flow
/// problem. After a feasible assignment is found, every aggregated input is mapped back onto the
/// original physical slots in slot order.
public final class CountedItemInputMatcher {
    private CountedItemInputMatcher() {
    }

    /**
     * Returns null when the requirements cannot all be covered or when some non-empty input
     * matches no requirement. Otherwise it returns an unmodifiable list of (slot, amount) pairs
     * sorted by slot. The list says how much to take from each slot, not which requirement each
     * item serves.
     */
    public static @Nullable ObjectList<Assignment> match(
            Iterable<? extends CountedItemRequirement> requirements,
            ObjectList<ItemStack> inputs
    ) {
        // Collected into a list because the requirements are indexed, sized and walked several
        // times below.
        ObjectList<CountedItemRequirement> requirementList = new ObjectArrayList<>();
        for (CountedItemRequirement requirement : requirements) {
            requirementList.add(requirement);
        }
        ObjectList<AggregatedInput> aggregatedInputs = aggregate(inputs);
        // With no requirements, only inputs with no non-empty stacks match, giving an empty list.
        if (requirementList.isEmpty()) {
            return aggregatedInputs.isEmpty() ? ObjectLists.emptyList() : null;
        }
        if (aggregatedInputs.isEmpty()) {
            return null;
        }
        // Every distinct input must suit some requirement, so one stray item fails the whole
        // match.
        for (AggregatedInput input : aggregatedInputs) {
            if (!acceptsAny(requirementList, input.stack)) {
                return null;
            }
        }

        // Node layout: 0 is the source, then one node per requirement, then one per merged input,
        // then the sink. With 2 requirements and 3 inputs, requirements are nodes 1-2, inputs are
        // 3-5 and the sink is 6, so 7 nodes.
        int source = 0;
        int requirementOffset = 1;
        int inputOffset = requirementOffset + requirementList.size();
        int sink = inputOffset + aggregatedInputs.size();
        FlowNetwork network = new FlowNetwork(sink + 1);
        int expectedFlow = 0;
        for (int requirementIndex = 0; requirementIndex < requirementList.size(); requirementIndex++) {
            CountedItemRequirement requirement = requirementList.get(requirementIndex);
            // Math.addExact throws ArithmeticException rather than wrapping if the summed counts
            // overflow.
            expectedFlow = Math.addExact(expectedFlow, requirement.count());
            network.addEdge(source, requirementOffset + requirementIndex, requirement.count());
            for (int inputIndex = 0; inputIndex < aggregatedInputs.size(); inputIndex++) {
                AggregatedInput input = aggregatedInputs.get(inputIndex);
                // Tested against the merged stack, which carries the first slot's components.
                if (requirement.ingredient().test(input.stack)) {
                    // One requirement may draw the whole group. The shared input-to-sink edge caps
                    // what all requirements take together.
                    network.addEdge(requirementOffset + requirementIndex, inputOffset + inputIndex, input.count);
                }
            }
        }
        ObjectList<FlowNetwork.Edge> inputCapacityEdges = new ObjectArrayList<>(aggregatedInputs.size());
        for (int inputIndex = 0; inputIndex < aggregatedInputs.size(); inputIndex++) {
            inputCapacityEdges.add(network.addEdge(inputOffset + inputIndex, sink, aggregatedInputs.get(inputIndex).count));
        }

        if (network.maxFlow(source, sink) != expectedFlow) {
            return null;
        }

        ObjectList<Assignment> assignments = new ObjectArrayList<>();
        for (int inputIndex = 0; inputIndex < aggregatedInputs.size(); inputIndex++) {
            // Example: slots 0 and 2 hold 5 and 3 of one item and this edge carries 6. The loop
            // yields (0, 5) and (2, 1), so earlier slots are emptied first.
            int remaining = inputCapacityEdges.get(inputIndex).flow();
            if (remaining <= 0) {
                continue;
            }
            for (PhysicalInput physicalInput : aggregatedInputs.get(inputIndex).physicalInputs) {
                if (remaining <= 0) {
                    break;
                }
                int amount = Math.min(remaining, physicalInput.amount);
                assignments.add(new Assignment(physicalInput.index, amount));
                remaining -= amount;
            }
            // The sink edge's flow is bounded by its capacity, which is the sum of the group's
            // slot amounts.
            if (remaining != 0) {
                throw new IllegalStateException("Aggregated item input could not be mapped to physical slots");
            }
        }
        // Assignments come out group by group, so sorting restores slot order across different
        // items.
        assignments.sort(Comparator.comparingInt(Assignment::inputIndex));
        return ObjectLists.unmodifiable(assignments);
    }

    /**
     * The Requirement constructor throws IllegalArgumentException for an empty ingredient or a
     * non-positive count before any matching.
     */
    public static @Nullable ObjectList<Assignment> match(Ingredient ingredient, int count, ObjectList<ItemStack> inputs) {
        return match(ObjectLists.singleton(new Requirement(ingredient, count)), inputs);
    }

    /// Converts a physical-index assignment into a caller-built list, or returns null when there
    /// is no assignment.
    public static <T> @Nullable ObjectList<T> mapAssignments(
            @Nullable ObjectList<Assignment> assignments,
            BiFunction<Integer, Integer, T> factory
    ) {
        if (assignments == null) {
            return null;
        }
        ObjectList<T> mapped = new ObjectArrayList<>(assignments.size());
        for (Assignment assignment : assignments) {
            // The factory gets the slot index and the amount, in slot order.
            mapped.add(factory.apply(assignment.inputIndex(), assignment.amount()));
        }
        return ObjectLists.unmodifiable(mapped);
    }

    private static boolean acceptsAny(ObjectList<CountedItemRequirement> requirements, ItemStack stack) {
        for (CountedItemRequirement requirement : requirements) {
            if (requirement.ingredient().test(stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Groups non-empty stacks with equal item and components, whatever their counts. Each group
     * keeps its slots in ascending index order. Each new stack is compared against every existing
     * group in turn.
     */
    private static ObjectList<AggregatedInput> aggregate(ObjectList<ItemStack> inputs) {
        ObjectList<AggregatedInput> aggregated = new ObjectArrayList<>();
        for (int index = 0; index < inputs.size(); index++) {
            ItemStack stack = inputs.get(index);
            if (stack.isEmpty()) {
                continue;
            }

            AggregatedInput existing = null;
            for (AggregatedInput candidate : aggregated) {
                if (ItemStack.isSameItemSameComponents(candidate.stack, stack)) {
                    existing = candidate;
                    break;
                }
            }
            if (existing == null) {
                aggregated.add(new AggregatedInput(stack, index));
            } else {
                existing.add(stack, index);
            }
        }
        return aggregated;
    }

    public record Requirement(Ingredient ingredient, int count) implements CountedItemRequirement {
        public Requirement {
            if (ingredient.isEmpty()) {
                throw new IllegalArgumentException("Counted item requirement must not be empty");
            }
            if (count <= 0) {
                throw new IllegalArgumentException("Counted item requirement count must be positive: " + count);
            }
        }
    }

    public record Assignment(int inputIndex, int amount) {
        public Assignment {
            if (inputIndex < 0) {
                throw new IllegalArgumentException("Input slot index must not be negative: " + inputIndex);
            }
            if (amount <= 0) {
                throw new IllegalArgumentException("Input assignment amount must be positive: " + amount);
            }
        }
    }

    /**
     * Holds a group of same-item stacks. stack is a copy whose count is kept equal to count, and
     * physicalInputs records each slot's own size.
     */
    private static final class AggregatedInput {
        private final ItemStack stack;
        private final ObjectList<PhysicalInput> physicalInputs = new ObjectArrayList<>();
        private int count;

        private AggregatedInput(ItemStack stack, int inputIndex) {
            // The copy keeps setCount in add from changing the caller's stack.
            this.stack = stack.copy();
            this.count = stack.getCount();
            this.physicalInputs.add(new PhysicalInput(inputIndex, stack.getCount()));
        }

        private void add(ItemStack stack, int inputIndex) {
            this.count = Math.addExact(this.count, stack.getCount());
            this.stack.setCount(this.count);
            this.physicalInputs.add(new PhysicalInput(inputIndex, stack.getCount()));
        }
    }

    private record PhysicalInput(int index, int amount) {
    }

    /**
     * Dinic-style max flow: per-node adjacency lists, BFS levels and an edge cursor for the
     * current phase.
     */
    private static final class FlowNetwork {
        private final ObjectList<ObjectList<Edge>> graph;
        private final int[] levels;
        private final int[] cursors;

        private FlowNetwork(int nodeCount) {
            this.graph = new ObjectArrayList<>(nodeCount);
            for (int index = 0; index < nodeCount; index++) {
                this.graph.add(new ObjectArrayList<>());
            }
            this.levels = new int[nodeCount];
            this.cursors = new int[nodeCount];
        }

        /**
         * Each edge gets a zero-capacity partner in the target's list. reverseIndex is the
         * partner's position, which push uses to credit residual capacity. The forward edge is
         * returned so callers can read its flow.
         */
        private Edge addEdge(int from, int to, int capacity) {
            Edge forward = new Edge(to, capacity, this.graph.get(to).size());
            Edge reverse = new Edge(from, 0, this.graph.get(from).size());
            this.graph.get(from).add(forward);
            this.graph.get(to).add(reverse);
            return forward;
        }

        /**
         * Each phase rebuilds levels, then pushes paths along rising levels until none remain.
         * Phases stop once the sink is unreachable.
         */
        private int maxFlow(int source, int sink) {
            int maxFlow = 0;
            while (buildLevels(source, sink)) {
                // Cursors reset so that edges exhausted in the last phase are tried on the new
                // level graph.
                Arrays.fill(this.cursors, 0);
                int pushed;
                // MAX_VALUE means no bottleneck yet; each edge on the path lowers it to its own
                // capacity.
                while ((pushed = push(source, sink, Integer.MAX_VALUE)) > 0) {
                    maxFlow = Math.addExact(maxFlow, pushed);
                }
            }
            return maxFlow;
        }

        private boolean buildLevels(int source, int sink) {
            Arrays.fill(this.levels, -1);
            // A node is queued only when its level is first set, so a node-count queue suffices.
            int[] queue = new int[this.graph.size()];
            int head = 0;
            int tail = 0;
            queue[tail++] = source;
            this.levels[source] = 0;
            while (head < tail) {
                int node = queue[head++];
                for (Edge edge : this.graph.get(node)) {
                    if (edge.capacity > 0 && this.levels[edge.to] < 0) {
                        this.levels[edge.to] = this.levels[node] + 1;
                        queue[tail++] = edge.to;
                    }
                }
            }
            return this.levels[sink] >= 0;
        }

        /**
         * Searches depth-first for one augmenting path to the sink. It returns the amount pushed,
         * or 0 if none exists.
         */
        private int push(int node, int sink, int flow) {
            if (node == sink) {
                return flow;
            }
            ObjectList<Edge> edges = this.graph.get(node);
            while (this.cursors[node] < edges.size()) {
                Edge edge = edges.get(this.cursors[node]);
                if (edge.capacity > 0 && this.levels[edge.to] == this.levels[node] + 1) {
                    int pushed = push(edge.to, sink, Math.min(flow, edge.capacity));
                    // The cursor stays put on success, so the edge is retried while capacity
                    // remains.
                    if (pushed > 0) {
                        edge.capacity -= pushed;
                        // Crediting the reverse edge lets later paths send this flow back and
                        // reroute it.
                        this.graph.get(edge.to).get(edge.reverseIndex).capacity += pushed;
                        return pushed;
                    }
                }
                this.cursors[node]++;
            }
            return 0;
        }

        private static final class Edge {
            private final int to;
            private final int originalCapacity;
            private final int reverseIndex;
            private int capacity;

            private Edge(int to, int capacity, int reverseIndex) {
                this.to = to;
                this.capacity = capacity;
                this.originalCapacity = capacity;
                this.reverseIndex = reverseIndex;
            }

            /**
             * For forward edges this is the flow carried. A reverse edge gives the negative of its
             * partner's flow.
             */
            private int flow() {
                return this.originalCapacity - this.capacity;
            }
        }
    }
}
