// Stand-in for LDLib2 node-graph toolkit's TypeHandle: the data type a port carries.
package com.lowdragmc.lowdraglib2.nodegraphtookit.api.type;

public record TypeHandle(String name) {
}
