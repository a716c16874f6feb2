// Stand-in for LDLib2 node-graph toolkit's GraphElement: the UI element of one model of a graph.
package com.lowdragmc.lowdraglib2.nodegraphtookit.gui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.dependency.ModelUpdateVisitor;

import org.jspecify.annotations.Nullable;

public class GraphElement<M> extends UIElement {
    protected final M model;
    protected @Nullable GraphView graphView;

    public GraphElement(M model) {
        this.model = model;
    }

    public M getModel() {
        return model;
    }

    public @Nullable GraphView getGraphView() {
        return graphView;
    }

    /** Builds the element's parts once it belongs to a graph view. */
    protected void onAddedToGraphView(GraphView view) {
        this.graphView = view;
        updateUIFromModel(ModelUpdateVisitor.GENERIC);
    }

    public void updateUIFromModel(ModelUpdateVisitor visitor) {
    }
}
