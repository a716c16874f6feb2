// Stand-in for LDLib2's Button: a clickable element with a text label and textures per state (pressed on a mouse
// down, with the click sound, hovered while the pointer is over it). A "mouseClick" on an active button runs its click handler; on the server, a "serverClick" runs its server click handler.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.util.UISoundUtils;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class Button extends UIElement {
    public final Label text = new Label();
    private final ButtonStyle buttonStyle = new ButtonStyle();
    private UIEventListener onClick = event -> {
    };
    private State state = State.DEFAULT;

    public Button() {
        addChild(text);
        addEventListener("mouseClick", event -> {
            if (isActive()) onClick.handleEvent(event);
        });
        addEventListener("mouseDown", event -> {
            if (isActive()) UISoundUtils.playButtonClickSound();
        });
        addEventListener("mouseUp", event -> setButtonState(State.HOVERED));
        addEventListener("mouseEnter", event -> setButtonState(State.HOVERED));
        addEventListener("mouseLeave", event -> setButtonState(State.DEFAULT));
    }

    @Override
    protected void onMouseDown(UIEvent event) {
        if (isActive()) setButtonState(State.PRESSED);
    }

    protected void setButtonState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public ButtonStyle getButtonStyle() {
        return buttonStyle;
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
            if (isActive()) onServerClick.handleEvent(event);
        });
        return this;
    }

    @Override
    public Button setActive(boolean active) {
        super.setActive(active);
        return this;
    }

    public enum State {
        DEFAULT,
        HOVERED,
        PRESSED
    }

    /**
     * The three textures are only stored here, and nothing in this stub draws them by button
     * state, whereas LDLib2's Button renders the texture that matches its current state.
     */
    public static class ButtonStyle {
        private IGuiTexture baseTexture = IGuiTexture.EMPTY;
        private IGuiTexture hoverTexture = IGuiTexture.EMPTY;
        private IGuiTexture pressedTexture = IGuiTexture.EMPTY;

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

        public IGuiTexture baseTexture() {
            return baseTexture;
        }

        public IGuiTexture hoverTexture() {
            return hoverTexture;
        }

        public IGuiTexture pressedTexture() {
            return pressedTexture;
        }
    }
}
