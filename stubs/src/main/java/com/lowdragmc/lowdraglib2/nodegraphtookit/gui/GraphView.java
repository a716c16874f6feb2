// Stand-in for LDLib2 node-graph toolkit's GraphView: shows a graph: a header, and a canvas holding the graph view
// element with one element per node and wire.
package com.lowdragmc.lowdraglib2.nodegraphtookit.gui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.graph.Graph;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.AbstractNodeModel;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.wire.WireModel;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;

public class GraphView extends UIElement {
    public final UIElement header = new UIElement();
    public final UIElement canvas = new UIElement();
    public final com.lowdragmc.lowdraglib2.gui.ui.elements.GraphView graphView = new com.lowdragmc.lowdraglib2.gui.ui.elements.GraphView();
    private final Map<Object, GraphElement<?>> elements = new IdentityHashMap<>();
    private @Nullable Graph graph;
    private final Set<Object> selected = Collections.newSetFromMap(new IdentityHashMap<>());
    private boolean readOnly;

    public GraphView() {
        canvas.addChild(graphView);
        addChildren(header, canvas);
        graphView.addEventListener("mouseDown", this::onGraphViewMouseDown);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public GraphView loadGraph(@Nullable Graph graph) {
        graphView.clearAllChildren();
        elements.clear();
        selected.clear();
        this.graph = graph;
        if (graph != null) {
            for (AbstractNodeModel node : graph.graphModel.getNodeModels()) add(node, node.createElementUI());
            for (WireModel wire : graph.graphModel.getWireModels()) add(wire, wire.createElementUI());
        }
        fitGraphChildren();
        return this;
    }

    private void add(Object model, GraphElement<?> element) {
        elements.put(model, element);
        graphView.addChild(element);
        element.onAddedToGraphView(this);
    }

    /** Scales and moves the canvas so every node shows; the stand-in resets to scale 1 at the origin. */
    public void fitGraphChildren() {
        graphView.setScale(1);
        graphView.setOffsetX(0);
        graphView.setOffsetY(0);
    }

    public @Nullable Graph getGraph() {
        return graph;
    }

    public @Nullable GraphElement<?> getModelElement(Object model) {
        return elements.get(model);
    }

    public void addSelected(Object model) {
        selected.add(model);
    }

    public void clearAllSelected() {
        selected.clear();
    }

    public boolean isSelected(GraphElement<?> element) {
        return selected.contains(element.getModel());
    }

    protected void onGraphViewMouseDown(UIEvent event) {
    }
}
