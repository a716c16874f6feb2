/*
 * A button that replaces the base click handling: a press with mouse button 0 or 1 on an active
 * button plays the click sound, switches to the pressed state, then calls the stored action. Each
 * state change toggles a "hovered" style class, and an optional glyph element is shifted down one
 * pixel while pressed, giving a sunken look.
 */
package com.cyledex.data_energistics.client.gui.terminal;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.util.UISoundUtils;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalActionButton extends Button {
    private @Nullable UIEventListener action;
    private @Nullable UIElement glyph;
    private int glyphTop;

    public void glyph(UIElement element, int top) {
        glyph = element;
        glyphTop = top;
    }

    @Override
    protected void setButtonState(State state) {
        // Returning early on an unchanged state skips repeating the class toggle and the glyph
        // relayout.
        if (getState() == state) {
            return;
        }
        super.setButtonState(state);
        if (state == State.HOVERED) {
            addClass("hovered");
        } else {
            removeClass("hovered");
        }
        if (glyph != null) {
            // With a glyph top of 3, the glyph sits at 4 while pressed and returns to 3 for every
            // other state.
            glyph.layout(layout -> layout.top(glyphTop + (state == State.PRESSED ? 1 : 0)));
        }
    }

    public TerminalActionButton() {
        setText(Component.empty());
    }

    public void resetInteraction() {
        setButtonState(State.DEFAULT);
    }

    public void press() {
        setButtonState(State.PRESSED);
    }

    @Override
    public TerminalActionButton setOnClick(@Nullable UIEventListener action) {
        this.action = action;
        return this;
    }

    protected void onMouseDown(UIEvent event) {
        // Only buttons 0 and 1 count; any other button, or an inactive button, leaves the state
        // and the action untouched.
        if (!isActive() || event.button < 0 || event.button > 1) return;
        UISoundUtils.playButtonClickSound();
        press();
        if (action != null) {
            action.handleEvent(event);
        }
    }
}
