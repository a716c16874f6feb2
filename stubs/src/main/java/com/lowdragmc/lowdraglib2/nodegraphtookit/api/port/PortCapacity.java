// Stand-in for LDLib2 node-graph toolkit's PortCapacity: how many wires a port takes.
package com.lowdragmc.lowdraglib2.nodegraphtookit.api.port;

public enum PortCapacity {
    SINGLE, MULTIPLE
}
