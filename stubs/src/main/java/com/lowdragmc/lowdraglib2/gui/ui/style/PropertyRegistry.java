// Stand-in for LDLib2's PropertyRegistry: the style properties this project sets inline, by their LSS names.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;

import net.minecraft.network.chat.Component;

public final class PropertyRegistry {
    public static final StyleProperty<IGuiTexture> BACKGROUND = new StyleProperty<>("background", IGuiTexture.class);
    public static final StyleProperty<Integer> TEXT_COLOR = new StyleProperty<>("text-color", Integer.class);
    public static final StyleProperty<Boolean> TEXT_SHADOW = new StyleProperty<>("text-shadow", Boolean.class);
    public static final StyleProperty<Boolean> ADAPTIVE_WIDTH = new StyleProperty<>("adaptive-width", Boolean.class);
    public static final StyleProperty<Boolean> ADAPTIVE_HEIGHT = new StyleProperty<>("adaptive-height", Boolean.class);

    public static final StyleProperty<Integer> Z_INDEX = new StyleProperty<>("z-index", Integer.class);
    public static final StyleProperty<Component[]> TOOLTIPS = new StyleProperty<>("tooltips", Component[].class);
    public static final StyleProperty<Float> FONT_SIZE = new StyleProperty<>("font-size", Float.class);
    public static final StyleProperty<Horizontal> TEXT_ALIGN_HORIZONTAL = new StyleProperty<>("horizontal-align", Horizontal.class);
    public static final StyleProperty<Vertical> TEXT_ALIGN_VERTICAL = new StyleProperty<>("vertical-align", Vertical.class);
    public static final StyleProperty<TextWrap> TEXT_WRAP = new StyleProperty<>("text-wrap", TextWrap.class);
    public static final StyleProperty<IGuiTexture> FOCUS_OVERLAY = new StyleProperty<>("focus-overlay", IGuiTexture.class);

    private PropertyRegistry() {
    }

    public static final StyleProperty<IGuiTexture> OVERLAY = new StyleProperty<>("overlay", IGuiTexture.class);
}
