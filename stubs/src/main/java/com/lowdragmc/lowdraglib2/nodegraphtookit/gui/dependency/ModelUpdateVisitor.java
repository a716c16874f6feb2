// Stand-in for LDLib2 node-graph toolkit's ModelUpdateVisitor: what changed in a model since its element was updated.
package com.lowdragmc.lowdraglib2.nodegraphtookit.gui.dependency;

public class ModelUpdateVisitor {
    public static final ModelUpdateVisitor GENERIC = new ModelUpdateVisitor();
}
