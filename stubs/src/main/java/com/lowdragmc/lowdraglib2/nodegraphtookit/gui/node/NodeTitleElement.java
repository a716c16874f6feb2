// Stand-in for LDLib2 node-graph toolkit's NodeTitleElement: a node's title row: icon, title and colour line.
package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.dependency.ModelUpdateVisitor;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;

public class NodeTitleElement extends GraphElement<NodeModel> {
    private final UIElement titleContainer = new UIElement();
    private final UIElement nodeIcon = new UIElement();
    private final Label nodeTittle = new Label();
    private final UIElement colorLine = new UIElement();

    public NodeTitleElement(NodeModel model) {
        super(model);
        titleContainer.addChildren(nodeIcon, nodeTittle);
        addChildren(titleContainer, colorLine);
    }

    @Override
    public void updateUIFromModel(ModelUpdateVisitor visitor) {
        super.updateUIFromModel(visitor);
        nodeTittle.setText(model.getTitle());
        nodeIcon.style(style -> style.backgroundTexture(model.getNodeIcon()));
    }

    public UIElement getTitleContainer() {
        return titleContainer;
    }

    public UIElement getNodeIcon() {
        return nodeIcon;
    }

    public Label getNodeTittle() {
        return nodeTittle;
    }

    public UIElement getColorLine() {
        return colorLine;
    }
}
