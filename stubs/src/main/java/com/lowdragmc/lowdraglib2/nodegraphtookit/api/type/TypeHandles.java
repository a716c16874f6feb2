// Stand-in for LDLib2 node-graph toolkit's TypeHandles: the built-in port data types.
package com.lowdragmc.lowdraglib2.nodegraphtookit.api.type;

public final class TypeHandles {
    public static final TypeHandle BOOL = new TypeHandle("bool");

    private TypeHandles() {
    }
}
