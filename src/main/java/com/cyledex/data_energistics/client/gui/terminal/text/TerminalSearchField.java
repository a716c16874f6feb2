/*
 * Search text field that blanks its text while focused and empty, snaps the text to a whole-pixel
 * vertical position, and draws its own blinking underscore cursor. The built-in cursor colour is
 * set to 0. The focus listener records the time the blink is timed from.
 */
package com.cyledex.data_energistics.client.gui.terminal.text;

import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.utils.TextUtilities;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Tuple;

import org.jspecify.annotations.NullMarked;

/**
 * 具有占位符样式和焦点光标的搜索文本字段。
 */
@NullMarked
public final class TerminalSearchField extends TextField {
    private static final int PLACEHOLDER_COLOR = 0xFFF2F2F2;
    private static final Tuple<FormattedCharSequence, Float> EMPTY_LINE =
            new Tuple<>(FormattedCharSequence.EMPTY, 0f);

    private long focusedTime;

    public TerminalSearchField() {
        textFieldStyle(style -> style.cursorColor(0));
        addEventListener("focus", event -> focusedTime = Util.getMillis());
    }

    public static Component placeholder(Component value) {
        // Recolours a copy, so the caller's component keeps its own style.
        return value.copy().withStyle(style -> style.withColor(PLACEHOLDER_COLOR));
    }

    @Override
    public Tuple<FormattedCharSequence, Float> getFormattedLine() {
        // A focused empty field renders nothing, so the placeholder text disappears as soon as the
        // field gains focus.
        return isFocused() && getRawText().isEmpty() ? EMPTY_LINE : super.getFormattedLine();
    }

    @Override
    public void drawBackgroundAdditional(GUIContext context) {
        var font = getFont();
        var style = getTextFieldStyle();
        // Text is centred vertically, then shifted by the difference to the rounded value: a textY
        // of 5.5 becomes 6, a shift of 0.5.
        var textY = getContentY() + (getContentHeight() - style.fontSize()) / 2f;
        var renderedTextY = Math.round(textY);
        context.pose.pushPose();
        context.pose.translate(0, renderedTextY - textY, 0);
        super.drawBackgroundAdditional(context);
        context.pose.popPose();
        // The cursor shows for 300 ms, hides for 300 ms, and so on, starting visible at the moment
        // of focus.
        if (!isFocused() || ((Util.getMillis() - focusedTime) / 300L) % 2L != 0L) {
            return;
        }

        // scale maps the font's line height to the style's font size. The cursor x is the scaled
        // width of the text before the cursor, minus the field's scroll offset.
        var scale = style.fontSize() / font.lineHeight;
        var cursorX = getContentX()
                + font.getSplitter().stringWidth(TextUtilities.truncateStyled(getStyledLine(), getCursorPos())) * scale
                - getDisplayOffset();
        // Flushing around the depth-mask change makes the queued draws and the underscore render
        // under the intended mask state.
        context.graphics.flush();
        RenderSystem.depthMask(false);
        context.pose.pushPose();
        context.pose.translate(cursorX, renderedTextY, 0);
        context.pose.scale(scale, scale, 1);
        context.graphics.drawString(font, "_", 0, 0, style.textColor(), style.textShadow());
        context.graphics.flush();
        context.pose.popPose();
        RenderSystem.depthMask(true);
    }
}
