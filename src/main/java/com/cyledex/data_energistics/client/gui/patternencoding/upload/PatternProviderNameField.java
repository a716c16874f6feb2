/*
 * A text field that shows a provider name and only becomes editable once beginEditing succeeds.
 * Until then it is unfocusable and swallows no mouse presses, so clicks fall through to the
 * enclosing row. Enter stores the text and hands it to the commit callback, Escape just blurs, and
 * the blur handler then restores the stored name and returns the field to its inert state.
 */
package com.cyledex.data_energistics.client.gui.patternencoding.upload;

import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import java.util.function.Consumer;

import org.jspecify.annotations.NullMarked;

/// Inline provider-name editor.
@NullMarked
final class PatternProviderNameField extends TextField {
    private final java.util.function.Consumer<String> commit;
    private final boolean renameable;
    private String savedName;
    private boolean editing;

    PatternProviderNameField(String name, boolean renameable, java.util.function.Consumer<String> commit) {
        savedName = name; this.renameable = renameable; this.commit = commit;
        // The validator limits names to 50 characters, and starting unfocusable makes the field
        // behave like a label.
        addClass("terminal-field"); addClass("terminal-upload-name"); setText(name, false); setCursor(0); setTextRegexValidator(".{0,50}"); setFocusable(false);
    }

    @Override protected void onMouseDown(UIEvent event) { if (editing) { super.onMouseDown(event); event.stopPropagation(); } }

    boolean beginEditing() {
        if (!renameable) return false;
        editing = true; setFocusable(true); focus(); setCursor(getValue().length()); setSelection(0, getValue().length()); return true;
    }

    @Override protected void onKeyDown(UIEvent event) {
        if (event.keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || event.keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
            savedName = getValue(); blur(); commit.accept(savedName); event.stopPropagation();
        } else if (event.keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { blur(); event.stopPropagation(); }
        else super.onKeyDown(event);
    }

    /**
     * Runs after both Enter and Escape; after Enter savedName already holds the new text, so only
     * Escape visibly reverts the name.
     */
    @Override protected void onBlur(UIEvent event) { super.onBlur(event); editing = false; setFocusable(false); setText(savedName, false); setCursor(0); }
}
