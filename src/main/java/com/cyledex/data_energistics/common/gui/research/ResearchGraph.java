/*
 * Wraps a node graph whose nodes are fixed research entries rather than user-creatable node types,
 * so the supported node list is empty. Nodes are registered through the model's add and keyed by a
 * discriminator built from the research id. When the framework recreates a node from that key, it
 * gets back the stored instance. Wires are created only through connect.
 */
package com.cyledex.data_energistics.common.gui.research;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.CustomGraphModelImpl;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.AbstractNodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.PortModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.wire.WireModel;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

final class ResearchGraph extends Graph {

    @Override
    protected ResearchGraphModel createGraphModel() {
        return new ResearchGraphModel(this);
    }
    @Override public ObjectList<Class<? extends Node>> getSupportNodes() {
        return ObjectLists.emptyList();
    }

    /**
     * Casts the base graph model, which is always the instance built by createGraphModel.
     */
    ResearchGraphModel models() {
        return (ResearchGraphModel) graphModel;
    }

    static final class ResearchGraphModel extends CustomGraphModelImpl {
        private final Object2ObjectMap<String, ResearchGraphNode> snapshotNodes =
                new Object2ObjectOpenHashMap<>();

        ResearchGraphModel(Graph graph) {
            super(graph);
        }

        void add(ResearchGraphNode node) {
            var discriminator = discriminator(node);
            // Each research id may be added only once; a second add throws before the node is
            // attached, so the model is left unchanged.
            if (snapshotNodes.putIfAbsent(discriminator, node) != null)
                throw new IllegalArgumentException(
                        "Duplicate research graph node: " + node.researchId());
            // The node gets its model and its creation hook before addNode registers it.
            node.setGraphModel(this);
            node.onCreateNode();
            addNode(node);
        }

        @Override protected String getNodeDiscriminator(AbstractNodeModel node) {
            return node instanceof ResearchGraphNode research
                    ? discriminator(research)
                    : super.getNodeDiscriminator(node);
        }

        /**
         * A known discriminator returns the stored instance itself, so a lookup never builds a
         * second copy of a research node.
         */
        @Override protected AbstractNodeModel createNodeFromDiscriminator(String type) {
            return snapshotNodes.containsKey(type)
                    ? snapshotNodes.get(type)
                    : super.createNodeFromDiscriminator(type);
        }

        private static String discriminator(ResearchGraphNode node) {
            return "data_energistics:research_node/" + node.researchId();
        }

        void connect(PortModel from, PortModel to) {
            WireModel wire = new ResearchGraphWire();
            wire.setGraphModel(this);
            // setPorts receives the target port first and the source port second.
            wire.setPorts(to, from);
            addWire(wire);
        }
    }
}
