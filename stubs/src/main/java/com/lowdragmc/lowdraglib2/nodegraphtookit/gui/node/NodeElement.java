// Stand-in for LDLib2 node-graph toolkit's NodeElement: the element of a node; its parts are built when it joins a
// graph view (after the subclass is constructed).
package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphView;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.dependency.ModelUpdateVisitor;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

public class NodeElement extends GraphElement<NodeModel> {
    protected final List<UIElement> parts = new ArrayList<>();
    protected @Nullable NodeTitleElement nodeTittle;
    private boolean built;

    public NodeElement(NodeModel model) {
        super(model);
    }

    @Override
    protected void onAddedToGraphView(GraphView view) {
        if (!built) {
            built = true;
            buildPartList();
            buildUI();
        }
        super.onAddedToGraphView(view);
        for (UIElement part : parts) {
            if (part instanceof GraphElement<?> element) element.updateUIFromModel(ModelUpdateVisitor.GENERIC);
        }
    }

    protected void buildPartList() {
        parts.add(nodeTittle = new NodeTitleElement(model));
    }

    protected void buildUI() {
        parts.forEach(this::addChild);
    }

    public @Nullable NodeTitleElement getNodeTittle() {
        return nodeTittle;
    }

    /** Whether the view's default select and drag handling applies to this node. */
    public boolean wantsDefaultMouseWiring() {
        return true;
    }

    public boolean isSelected() {
        return graphView != null && graphView.isSelected(this);
    }

    public boolean shouldBeHighlighted() {
        return false;
    }
}
