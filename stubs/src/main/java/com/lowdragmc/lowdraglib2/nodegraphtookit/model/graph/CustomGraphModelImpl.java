// Stand-in for LDLib2 node-graph toolkit's CustomGraphModelImpl: the nodes and wires of a graph, in order.
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.AbstractNodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.wire.WireModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomGraphModelImpl {
    protected final Graph graph;
    private final List<AbstractNodeModel> nodes = new ArrayList<>();
    private final List<WireModel> wires = new ArrayList<>();

    public CustomGraphModelImpl(Graph graph) {
        this.graph = graph;
    }

    public void addNode(AbstractNodeModel node) {
        nodes.add(node);
    }

    public void addWire(WireModel wire) {
        wires.add(wire);
    }

    public List<AbstractNodeModel> getNodeModels() {
        return Collections.unmodifiableList(nodes);
    }

    public List<WireModel> getWireModels() {
        return Collections.unmodifiableList(wires);
    }

    /** The type name a node is saved under. */
    protected String getNodeDiscriminator(AbstractNodeModel node) {
        return node.getClass().getName();
    }

    /** Creates a node from its saved type name. */
    protected AbstractNodeModel createNodeFromDiscriminator(String type) {
        throw new IllegalArgumentException("Unknown node type " + type);
    }
}
