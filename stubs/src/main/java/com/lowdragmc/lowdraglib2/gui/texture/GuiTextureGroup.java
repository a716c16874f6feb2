// Stand-in for LDLib2's GuiTextureGroup: textures drawn one over another, in order.
package com.lowdragmc.lowdraglib2.gui.texture;

import java.util.List;

public record GuiTextureGroup(List<IGuiTexture> textures) implements IGuiTexture {
    public static GuiTextureGroup of(IGuiTexture... textures) {
        return new GuiTextureGroup(List.of(textures));
    }
}
