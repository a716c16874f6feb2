// Stand-in for LDLib2's Button: a clickable element with a text label and textures per state; a click reaches its handler while active.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;

import java.util.function.Consumer;

public class Button extends UIElement {
    protected final Label text = new Label();
    private final ButtonStyle buttonStyle = new ButtonStyle();

    private UIEventListener onClick = event -> { };

    /** Clicks arrive as "mouseDown" events on the button. */
    public Button() {
        addEventListener("mouseDown", event -> {
            if (isActive()) {
                onClick.onEvent(event);
            }
        });
    }

    public Button setOnClick(UIEventListener onClick) {
        this.onClick = onClick;
        return this;
    }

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
