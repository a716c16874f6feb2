// Stand-in for LDLib2 node-graph toolkit's Graph: a graph asset and the model of its nodes and wires.
package com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.node.Node;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.CustomGraphModelImpl;

import java.util.List;

public abstract class Graph {
    public final CustomGraphModelImpl graphModel;

    protected Graph() {
        graphModel = createGraphModel();
    }

    protected abstract CustomGraphModelImpl createGraphModel();

    public abstract List<Class<? extends Node>> getSupportNodes();
}
