// Stand-in for LDLib2's Button: a clickable element with a text label and textures per state. A "mouseClick" on an
// active button runs its click handler; on the server, a "serverClick" runs its server click handler.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Button extends UIElement {
    public final Label text = new Label();
    private final ButtonStyle buttonStyle = new ButtonStyle();
    private UIEventListener onClick = event -> {
    };

    public Button() {
        addChild(text);
        addEventListener("mouseClick", event -> {
            if (isActive()) onClick.onUIEvent(event);
        });
    }

    public Button textStyle(Consumer<TextElement.TextStyle> style) {
        text.textStyle(style);
        return this;
    }

    public Button setText(Component value) {
        text.setText(value);
        return this;
    }

    /** Leaves the button without its text label. */
    public Button noText() {
        text.setDisplay(false);
        return this;
    }

    public Button buttonStyle(Consumer<ButtonStyle> style) {
        style.accept(buttonStyle);
        return this;
    }

    public Button setOnClick(UIEventListener onClick) {
        this.onClick = onClick;
        return this;
    }

    /** Runs on the server when a click on the client's copy of the button reaches it (a "serverClick" event). */
    public Button setOnServerClick(UIEventListener onServerClick) {
        addEventListener("serverClick", event -> {
            if (isActive()) onServerClick.onUIEvent(event);
        });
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
