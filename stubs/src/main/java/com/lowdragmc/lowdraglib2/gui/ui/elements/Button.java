// Stand-in for LDLib2's Button: a clickable element with a text label and textures per state; no input is handled.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

public class Button extends UIElement {
    protected final Label text = new Label();
    private final ButtonStyle buttonStyle = new ButtonStyle();

    public Button buttonStyle(Consumer<ButtonStyle> style) {
        style.accept(buttonStyle);
        return this;
    }

    @Override
    public Button setActive(boolean active) {
        super.setActive(active);
        return this;
    }

    public static class ButtonStyle {
        private IGuiTexture baseTexture;
        private IGuiTexture hoverTexture;
        private IGuiTexture pressedTexture;

        public ButtonStyle baseTexture(IGuiTexture texture) {
            this.baseTexture = texture;
            return this;
        }

        public ButtonStyle hoverTexture(IGuiTexture texture) {
            this.hoverTexture = texture;
            return this;
        }

        public ButtonStyle pressedTexture(IGuiTexture texture) {
            this.pressedTexture = texture;
            return this;
        }
    }
}
