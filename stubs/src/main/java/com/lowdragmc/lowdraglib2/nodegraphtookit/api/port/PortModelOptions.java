// Stand-in for LDLib2 node-graph toolkit's PortModelOptions.
package com.lowdragmc.lowdraglib2.nodegraphtookit.api.port;

public enum PortModelOptions {
    NONE, NO_EMBEDDED_CONSTANT
}
