// Stand-in for LDLib2 node-graph toolkit's NodeModel: a titled node with input and output ports, defined when the node
// is created.
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.port.PortModelOptions;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.type.TypeHandle;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.GraphElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.node.NodeElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.definition.NodeDefinitionScope;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class NodeModel extends AbstractNodeModel {
    private final Map<String, PortModel> inputs = new LinkedHashMap<>();
    private final Map<String, PortModel> outputs = new LinkedHashMap<>();
    private Component title = Component.empty();
    private float minWidth;
    private boolean collapsed;

    @Override
    public void onCreateNode() {
        inputs.clear();
        outputs.clear();
        onDefineNode(new NodeDefinitionScope<>(this));
    }

    protected void onDefineNode(NodeDefinitionScope<? extends NodeModel> scope) {
    }

    public PortModel addInputPort(String name, TypeHandle type, @Nullable String portId, @Nullable Component title,
            PortModelOptions options, @Nullable Object defaultValue, @Nullable Object initializer) {
        PortModel port = new PortModel(this, name, type, true);
        inputs.put(portId == null ? name : portId, port);
        return port;
    }

    public PortModel addOutputPort(String name, TypeHandle type, @Nullable String portId, @Nullable Component title,
            PortModelOptions options) {
        PortModel port = new PortModel(this, name, type, false);
        outputs.put(portId == null ? name : portId, port);
        return port;
    }

    public Map<String, PortModel> getInputsById() {
        return Collections.unmodifiableMap(inputs);
    }

    public Map<String, PortModel> getOutputsById() {
        return Collections.unmodifiableMap(outputs);
    }

    public void setTitle(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public IGuiTexture getNodeIcon() {
        return IGuiTexture.EMPTY;
    }

    @Override
    public GraphElement<?> createElementUI() {
        return new NodeElement(this);
    }
}
