/*
 * A sealed set of four records, each wrapping one piece of a CraftingPlanGraph: the header with
 * its root id, a node, an edge or a cycle. Because the interface is sealed, a switch over these
 * four kinds can be exhaustive without a default branch.
 */
package com.cyledex.data_energistics.common.network.packets.crafting.tree.protocol;

import com.cyledex.data_energistics.common.crafting.tree.model.CraftingPlanGraph;

public sealed interface CraftingPlanGraphRecord permits CraftingPlanGraphRecord.GraphHeader,
        CraftingPlanGraphRecord.GraphNode,
        CraftingPlanGraphRecord.GraphEdge,
        CraftingPlanGraphRecord.GraphCycle {
    record GraphHeader(CraftingPlanGraph.Header header, int rootId) implements CraftingPlanGraphRecord {
        /**
         * The compact constructor rejects any negative root id, so every GraphHeader that exists
         * holds a root id of zero or more.
         */
        public GraphHeader {
            if (rootId < 0) {
                throw new IllegalArgumentException("Negative root id");
            }
        }
    }

    record GraphNode(CraftingPlanGraph.Node node) implements CraftingPlanGraphRecord {
    }

    record GraphEdge(CraftingPlanGraph.Edge edge) implements CraftingPlanGraphRecord {
    }

    record GraphCycle(CraftingPlanGraph.Cycle cycle) implements CraftingPlanGraphRecord {
    }
}
