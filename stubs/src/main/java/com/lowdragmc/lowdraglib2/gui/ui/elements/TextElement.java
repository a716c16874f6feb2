// Stand-in for LDLib2's TextElement: an element showing a text, with its text style.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.style.Style;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TextElement extends UIElement {
    private final TextStyle textStyle = new TextStyle();
    private Component text = Component.empty();

    public TextElement setText(Component text) {
        this.text = text;
        return this;
    }

    public Component getText() {
        return text;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public TextElement textStyle(Consumer<TextStyle> style) {
        style.accept(textStyle);
        return this;
    }

    public Font getFont() {
        return Minecraft.getInstance().font;
    }

    public static class TextStyle extends Style {
        public TextStyle fontSize(float size) { set("font-size", Float.class, size); return this; }
        public float fontSize() { return get("font-size", Float.class, 9F); }
        public ResourceLocation font() { return get("font", ResourceLocation.class, ResourceLocation.withDefaultNamespace("default")); }
        public TextStyle textColor(int color) { set("text-color", Integer.class, color); return this; }
        public TextStyle textShadow(boolean shadow) { set("text-shadow", Boolean.class, shadow); return this; }
        public TextStyle textWrap(TextWrap wrap) { set("text-wrap", TextWrap.class, wrap); return this; }
        public TextStyle adaptiveWidth(boolean adaptive) { set("adaptive-width", Boolean.class, adaptive); return this; }
        public TextStyle adaptiveHeight(boolean adaptive) { set("adaptive-height", Boolean.class, adaptive); return this; }
        public TextStyle textAlignHorizontal(Horizontal align) { set("horizontal-align", Horizontal.class, align); return this; }
        public TextStyle textAlignVertical(Vertical align) { set("vertical-align", Vertical.class, align); return this; }
    }
}
