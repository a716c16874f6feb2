// Stand-in for LDLib2's DynamicTexture: a texture chosen anew each time it is drawn.
package com.lowdragmc.lowdraglib2.gui.texture;

import java.util.function.Supplier;

public record DynamicTexture(Supplier<IGuiTexture> texture) implements IGuiTexture {
}
