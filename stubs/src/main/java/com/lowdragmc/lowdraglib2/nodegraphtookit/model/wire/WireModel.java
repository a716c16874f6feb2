// Stand-in for LDLib2 node-graph toolkit's WireModel: a wire from an output port to an input port.
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.wire;

import com.lowdragmc.lowdraglib2.nodegraphtookit.gui.WireElement;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.graph.CustomGraphModelImpl;
import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.PortModel;

import org.jspecify.annotations.Nullable;

public class WireModel {
    private @Nullable CustomGraphModelImpl graphModel;
    private @Nullable PortModel fromPort;
    private @Nullable PortModel toPort;

    public void setGraphModel(CustomGraphModelImpl graphModel) {
        this.graphModel = graphModel;
    }

    /** The destination (input) port first, then the source (output) port. */
    public void setPorts(PortModel toPort, PortModel fromPort) {
        this.toPort = toPort;
        this.fromPort = fromPort;
    }

    public @Nullable PortModel getFromPort() {
        return fromPort;
    }

    public @Nullable PortModel getToPort() {
        return toPort;
    }

    public WireElement createElementUI() {
        return new WireElement(this);
    }
}
