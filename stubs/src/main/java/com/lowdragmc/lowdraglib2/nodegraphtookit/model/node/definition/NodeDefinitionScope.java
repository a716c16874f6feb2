// Stand-in for LDLib2 node-graph toolkit's NodeDefinitionScope: the node whose ports are being defined.
package com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.definition;

import com.lowdragmc.lowdraglib2.nodegraphtookit.model.node.NodeModel;

public record NodeDefinitionScope<T extends NodeModel>(T node) {
}
