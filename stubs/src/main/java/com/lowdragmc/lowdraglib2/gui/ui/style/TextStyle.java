// Stand-in for LDLib2's text style: the inline text properties of a label.
package com.lowdragmc.lowdraglib2.gui.ui.style;

import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;

public class TextStyle extends Style {
    public TextStyle fontSize(float fontSize) {
        setInline(PropertyRegistry.FONT_SIZE, fontSize);
        return this;
    }

    public TextStyle textColor(int color) {
        setInline(PropertyRegistry.TEXT_COLOR, color);
        return this;
    }

    public TextStyle textShadow(boolean shadow) {
        setInline(PropertyRegistry.TEXT_SHADOW, shadow);
        return this;
    }

    public TextStyle adaptiveWidth(boolean adaptive) {
        setInline(PropertyRegistry.ADAPTIVE_WIDTH, adaptive);
        return this;
    }

    public TextStyle adaptiveHeight(boolean adaptive) {
        setInline(PropertyRegistry.ADAPTIVE_HEIGHT, adaptive);
        return this;
    }

    public TextStyle textAlignHorizontal(Horizontal align) {
        setInline(PropertyRegistry.TEXT_ALIGN_HORIZONTAL, align);
        return this;
    }

    public TextStyle textAlignVertical(Vertical align) {
        setInline(PropertyRegistry.TEXT_ALIGN_VERTICAL, align);
        return this;
    }

    public TextStyle textWrap(TextWrap wrap) {
        setInline(PropertyRegistry.TEXT_WRAP, wrap);
        return this;
    }
}
