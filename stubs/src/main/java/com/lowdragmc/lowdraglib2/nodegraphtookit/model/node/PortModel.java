// Stand-in for LDLib2 node-graph toolkit's PortModel: an input or output port of a node.
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node;

import com.lowdragmc.lowdraglib2.nodegraphtookit.api.port.PortCapacity;
import com.lowdragmc.lowdraglib2.nodegraphtookit.api.type.TypeHandle;

import net.minecraft.network.chat.Component;

public class PortModel {
    private final NodeModel node;
    private final String name;
    private final TypeHandle type;
    private final boolean input;
    private Component title;
    private PortCapacity capacity = PortCapacity.SINGLE;

    public PortModel(NodeModel node, String name, TypeHandle type, boolean input) {
        this.node = node;
        this.name = name;
        this.type = type;
        this.input = input;
        this.title = Component.literal(name);
    }

    public NodeModel getNodeModel() {
        return node;
    }

    public String getName() {
        return name;
    }

    public boolean isInput() {
        return input;
    }

    public void setTitle(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public void setPortCapacity(PortCapacity capacity) {
        this.capacity = capacity;
    }

    public PortCapacity getPortCapacity() {
        return capacity;
    }
}
