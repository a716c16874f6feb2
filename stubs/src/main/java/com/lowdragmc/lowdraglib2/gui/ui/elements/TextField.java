// Stand-in for LDLib2's TextField: an editable line of text whose changes pass a validator and reach a responder. While
// focused it takes typed characters at its cursor (replacing a selection) and the editing keys (backspace, delete,
// left, right, home, end); nothing is drawn.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Tuple;

import org.lwjgl.glfw.GLFW;

public class TextField extends UIElement {
    private final TextFieldStyle textFieldStyle = new TextFieldStyle();
    private Predicate<String> validator = text -> true;
    private Consumer<String> responder = text -> { };
    private String value = "";
    private int cursor;
    private int selectionStart;
    private int selectionEnd;

    /** Accepts any characters (instead of a number format). */
    public TextField setAnyString() {
        validator = text -> true;
        return this;
    }

    public TextField setTextValidator(Predicate<String> validator) {
        this.validator = validator;
        return this;
    }

    /** Accepts only text the whole of which matches the expression. */
    public TextField setTextRegexValidator(String regex) {
        return setTextValidator(text -> text.matches(regex));
    }

    public TextField setTextResponder(Consumer<String> responder) {
        this.responder = responder;
        return this;
    }

    public TextField setValue(String value, boolean notify) {
        return setText(value, notify);
    }

    public String getValue() {
        return value;
    }

    public String getRawText() {
        return value;
    }

    /** Sets the text if the validator takes it; notify tells the responder, as typing does. */
    public TextField setText(String text, boolean notify) {
        if (validator.test(text)) {
            this.value = text;
            this.cursor = Math.min(cursor, text.length());
            this.selectionStart = this.selectionEnd = cursor;
            if (notify) responder.accept(text);
        }
        return this;
    }

    public TextField setText(String text) {
        return setText(text, true);
    }

    public TextField setCursor(int position) {
        cursor = Math.clamp(position, 0, value.length());
        selectionStart = selectionEnd = cursor;
        return this;
    }

    public int getCursorPos() {
        return cursor;
    }

    public TextField setSelection(int start, int end) {
        selectionStart = Math.clamp(Math.min(start, end), 0, value.length());
        selectionEnd = Math.clamp(Math.max(start, end), 0, value.length());
        return this;
    }

    /** How far the text is scrolled to keep the cursor in view; the stand-in never scrolls. */
    public float getDisplayOffset() {
        return 0;
    }

    public boolean isEditable() {
        return isActive() && isFocusable();
    }

    public Font getFont() {
        return Minecraft.getInstance().font;
    }

    public TextFieldStyle getTextFieldStyle() {
        return textFieldStyle;
    }

    public TextField textFieldStyle(Consumer<TextFieldStyle> style) {
        style.accept(textFieldStyle);
        return this;
    }

    /** The text as drawn, styled. */
    public FormattedText getStyledLine() {
        return Component.literal(value);
    }

    /** The line to draw (the text, or the placeholder while empty) and its horizontal offset. */
    public Tuple<FormattedCharSequence, Float> getFormattedLine() {
        String shown = value.isEmpty() ? textFieldStyle.placeholder.getString() : value;
        return new Tuple<>(FormattedCharSequence.forward(shown), -getDisplayOffset());
    }

    @Override
    protected void onKeyDown(UIEvent event) {
        if (!isEditable()) return;
        switch (event.keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> edit(selectionStart < selectionEnd ? selectionStart : Math.max(0, cursor - 1), Math.max(cursor, selectionEnd), "");
            case GLFW.GLFW_KEY_DELETE -> edit(Math.min(cursor, selectionStart), selectionStart < selectionEnd ? selectionEnd : Math.min(value.length(), cursor + 1), "");
            case GLFW.GLFW_KEY_LEFT -> setCursor(cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> setCursor(cursor + 1);
            case GLFW.GLFW_KEY_HOME -> setCursor(0);
            case GLFW.GLFW_KEY_END -> setCursor(value.length());
            default -> {
                return;
            }
        }
        event.stopPropagation();
    }

    @Override
    protected void onCharTyped(UIEvent event) {
        if (!isEditable() || Character.isISOControl(event.codePoint)) return;
        edit(selectionStart < selectionEnd ? selectionStart : cursor, selectionStart < selectionEnd ? selectionEnd : cursor, String.valueOf(event.codePoint));
        event.stopPropagation();
    }

    private void edit(int from, int to, String inserted) {
        String edited = value.substring(0, from) + inserted + value.substring(to);
        if (!validator.test(edited)) return;
        value = edited;
        setCursor(from + inserted.length());
        responder.accept(edited);
    }

    public static class TextFieldStyle {
        private float fontSize = 9;
        private int textColor = -1;
        private int cursorColor = -1;
        private boolean textShadow = true;
        private IGuiTexture focusOverlay = IGuiTexture.EMPTY;
        private Component placeholder = Component.empty();

        public TextFieldStyle fontSize(float fontSize) { this.fontSize = fontSize; return this; }
        public TextFieldStyle textColor(int textColor) { this.textColor = textColor; return this; }
        public TextFieldStyle cursorColor(int cursorColor) { this.cursorColor = cursorColor; return this; }
        public TextFieldStyle textShadow(boolean textShadow) { this.textShadow = textShadow; return this; }
        public TextFieldStyle focusOverlay(IGuiTexture focusOverlay) { this.focusOverlay = focusOverlay; return this; }
        public TextFieldStyle placeholder(Component placeholder) { this.placeholder = placeholder; return this; }

        public float fontSize() { return fontSize; }
        public int textColor() { return textColor; }
        public boolean textShadow() { return textShadow; }
    }
}
