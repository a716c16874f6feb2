// Stand-in for LDLib2 node-graph toolkit's Node: a kind of node a graph supports.
package com.lowdragmc.lowdraglib2.nodegraphtookit.api.node;

public interface Node {
}
