// Stand-in for LDLib2's Button: a clickable element with a text label and textures per state. A click event runs the
// client handler; the server handler runs when the click reaches the server's copy of the UI.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.style.TextStyle;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Button extends UIElement {
    public static final String SERVER_CLICK = "serverClick";

    public final Label text = new Label();
    private final ButtonStyle buttonStyle = new ButtonStyle();
    private Consumer<UIEvent> onClick = event -> {
    };
    private Consumer<UIEvent> onServerClick = event -> {
    };

    public Button() {
        addChild(text.markAsInternal());
    }

    public Button buttonStyle(Consumer<ButtonStyle> style) {
        style.accept(buttonStyle);
        return this;
    }

    public Button textStyle(Consumer<TextStyle> style) {
        text.textStyle(style);
        return this;
    }

    public Button setText(Component value) {
        text.setText(value);
        return this;
    }

    public Button setOnClick(Consumer<UIEvent> onClick) {
        this.onClick = onClick;
        return this;
    }

    public Button setOnServerClick(Consumer<UIEvent> onServerClick) {
        this.onServerClick = onServerClick;
        return this;
    }

    @Override
    public void dispatchEvent(UIEvent event) {
        super.dispatchEvent(event);
        if (event.type.equals(UIEvent.CLICK) && isActive()) {
            onClick.accept(event);
        } else if (event.type.equals(SERVER_CLICK) && isActive()) {
            onServerClick.accept(event);
        }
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
