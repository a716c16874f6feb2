// Stand-in for LDLib2's PropertyRegistry: the style properties this project sets inline, by their LSS names.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;

public final class PropertyRegistry {
    public static final StyleProperty<IGuiTexture> BACKGROUND = new StyleProperty<>("background", IGuiTexture.class);
    public static final StyleProperty<Integer> TEXT_COLOR = new StyleProperty<>("text-color", Integer.class);
    public static final StyleProperty<Boolean> TEXT_SHADOW = new StyleProperty<>("text-shadow", Boolean.class);
    public static final StyleProperty<Boolean> ADAPTIVE_WIDTH = new StyleProperty<>("adaptive-width", Boolean.class);
    public static final StyleProperty<Boolean> ADAPTIVE_HEIGHT = new StyleProperty<>("adaptive-height", Boolean.class);

    private PropertyRegistry() {
    }
}
