// Stand-in for LDLib2 node-graph toolkit's AbstractNodeModel: a node of a graph model, with its position.
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node;

import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.CustomGraphModelImpl;

import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

public abstract class AbstractNodeModel {
    private @Nullable CustomGraphModelImpl graphModel;
    private Vector2f position = new Vector2f();

    public void setGraphModel(CustomGraphModelImpl graphModel) {
        this.graphModel = graphModel;
    }

    public @Nullable CustomGraphModelImpl getGraphModel() {
        return graphModel;
    }

    /** Called once the node is in its graph model, before it is added. */
    public void onCreateNode() {
    }

    public void setPosition(Vector2f position) {
        this.position = new Vector2f(position);
    }

    public Vector2f getPosition() {
        return new Vector2f(position);
    }

    public abstract GraphElement<?> createElementUI();
}
