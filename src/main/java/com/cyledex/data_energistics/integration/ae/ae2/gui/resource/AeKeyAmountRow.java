/*
 * Draws one list row with an AE key icon, the key's name and a right-aligned amount, all laid out
 * as a flex row. The row starts hidden; setEntry or setFormattedEntry stores the key and both
 * amount strings and shows it, and clearEntry resets everything and hides it. The inner KeyIcon
 * reads the outer key field each frame, and the hover listener builds its tooltip from the same
 * key and amount strings, so these always match the latest entry. preferredWidth measures the
 * current texts so a parent can size columns.
 */
package com.cyledex.data_energistics.integration.ae.ae2.gui.resource;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.util.FormattingUtils;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.data.Horizontal;
import com.lowdragmc.lowdraglib2.gui.ui.data.TextWrap;
import com.lowdragmc.lowdraglib2.gui.ui.data.Vertical;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.HoverTooltips;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.utils.TextUtilities;

import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigInteger;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Tuple;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jspecify.annotations.Nullable;

public final class AeKeyAmountRow extends UIElement {

    /**
     * Used as both height and minHeight so the row keeps its full height inside a shrinking list.
     */
    public static final int HEIGHT = 18;

    private static final int ICON_SIZE = 16;
    private static final int PADDING = 1;
    private static final int GAP = 3;
    /**
     * The 16 px icon is drawn at 16 * 0.875 = 14 px and offset by 1 px, so it ends at 15 px inside
     * its 16 px box.
     */
    private static final float ICON_SCALE = 0.875F;
    private static final float ICON_INSET = 1.0F;

    private final Label name = new Label();
    private final Label amount = new Label();

    /**
     * Null marks an empty row: no icon is drawn and no tooltip is produced.
     */
    private @Nullable AEKey key;
    private String formattedAmount = "";
    /**
     * Compared with formattedAmount in the tooltip, which shows an exact line only when the two
     * strings differ.
     */
    private String exactAmount = "";

    public AeKeyAmountRow() {
        setOverflowVisible(false);
        layout(layout -> layout
            .widthPercent(100)
            .height(HEIGHT)
            .minHeight(HEIGHT)
            .paddingAll(PADDING)
            .gapAll(GAP)
            .flexDirection(FlexDirection.ROW)
            .alignItems(AlignItems.CENTER)
            .flexShrink(0));

        // Hit testing is turned off on the children so hovering lands on the row, where the
        // tooltip listener is attached.
        KeyIcon icon = new KeyIcon();
        icon.setAllowHitTest(false);
        icon.layout(layout -> layout.width(ICON_SIZE).height(ICON_SIZE).flexShrink(0));

        configureText(name);
        // flex 1 with minWidth 0 lets the name take the leftover width and shrink below its text
        // width. When it is cut off, HOVER_ROLL wrapping applies.
        name.layout(layout -> layout.flex(1).minWidth(0).heightPercent(100));
        name.textStyle(style -> style
            .textColor(0xFF404052)
            .textShadow(false)
            .textWrap(TextWrap.HOVER_ROLL));

        configureText(amount);
        // The amount never shrinks and sizes to its text, so a long name is squeezed instead of
        // the number.
        amount.layout(layout -> layout.heightPercent(100).flexShrink(0));
        amount.textStyle(style -> style
            .adaptiveWidth(true)
            .textColor(0xFFFFFFFF)
            .textShadow(true)
            .textAlignHorizontal(Horizontal.RIGHT)
            .textWrap(TextWrap.NONE));

        addChildren(icon, name, amount);
        addEventListener("hoverTooltips", event -> {
            // Empty rows set no tooltip, so the event passes through unchanged.
            if (key != null) {
                event.hoverTooltips = new HoverTooltips(tooltip(key), null, null, null);
            }
        });
        setVisible(false);
    }

    /**
     * Shared label defaults. The size 6 font is only a starting value that setFontSize overrides
     * on both labels.
     */
    private static void configureText(Label label) {
        label.setText(Component.empty());
        label.setAllowHitTest(false);
        label.setOverflowVisible(false);
        label.textStyle(style -> style
            .adaptiveWidth(false)
            .adaptiveHeight(false)
            .fontSize(6)
            .textAlignHorizontal(Horizontal.LEFT)
            .textAlignVertical(Vertical.CENTER));
    }

    public void setFontSize(float fontSize) {
        name.textStyle(style -> style.fontSize(fontSize));
        amount.textStyle(style -> style.fontSize(fontSize));
    }

    /**
     * The compact text comes from FormattingUtils and the exact text from BigInteger.toString.
     * When they differ, hovering adds the exact value beneath the formatted one.
     */
    public void setEntry(AEKey key, BigInteger amount) {
        this.key = key;
        formattedAmount = FormattingUtils.format(amount);
        exactAmount = amount.toString();
        name.setText(key.getDisplayName());
        this.amount.setText(Component.literal(formattedAmount));
        setVisible(true);
    }

    /**
     * Both strings are set to the given text, so the tooltip never adds an exact line for such
     * entries.
     */
    public void setFormattedEntry(AEKey key, String amount) {
        this.key = key;
        formattedAmount = amount;
        exactAmount = amount;
        name.setText(key.getDisplayName());
        this.amount.setText(Component.literal(amount));
        setVisible(true);
    }

    public void clearEntry() {
        key = null;
        formattedAmount = "";
        exactAmount = "";
        name.setText(Component.empty());
        amount.setText(Component.empty());
        setVisible(false);
    }

    /**
     * Counts padding on both sides and two gaps between the three children. With name 40 and
     * amount 20, the result is 2 + 6 + 16 + 40 + 20 = 84.
     */
    public float preferredWidth() {
        return PADDING * 2 + GAP * 2 + ICON_SIZE + textWidth(name) + textWidth(amount);
    }

    /**
     * Lays out the text with an unbounded width so nothing wraps, then returns the widest line, or
     * 0 for empty text.
     */
    private static float textWidth(Label label) {
        TextElement.TextStyle style = label.getTextStyle();
        float width = 0;
        for (Tuple<FormattedCharSequence, Float> line : TextUtilities.computeFormattedLines(
            label.getFont(),
            TextUtilities.withFont(label.getText(), style.font()),
            style.fontSize(),
            Float.MAX_VALUE)) {
            width = Math.max(width, line.getB());
        }
        return width;
    }

    private ObjectList<Component> tooltip(AEKey key) {
        // Copies AE2's tooltip into a new list before appending lines. If that tooltip is empty,
        // the display name is used as the first line.
        ObjectList<Component> lines = new ObjectArrayList<>(AEKeyRendering.getTooltip(key));
        if (lines.isEmpty()) {
            lines.add(key.getDisplayName());
        }
        lines.add(Component.translatable("gui.data_energistics.resource_list.amount", formattedAmount)
            .withStyle(ChatFormatting.GRAY));
        if (!formattedAmount.equals(exactAmount)) {
            lines.add(Component.translatable("gui.data_energistics.resource_list.amount_exact", exactAmount)
                .withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    private final class KeyIcon extends UIElement {
        @OnlyIn(Dist.CLIENT)
        @Override
        public void drawBackgroundAdditional(GUIContext context) {
            // Read on every draw, so a new entry or a cleared row shows at once without notifying
            // the icon.
            AEKey renderedKey = AeKeyAmountRow.this.key;
            if (renderedKey == null) {
                return;
            }

            // Flushes batched drawing before the pose changes, so earlier geometry is rendered in
            // its own order.
            context.graphics.flush();
            context.pose.pushPose();
            context.pose.translate(getContentX() + ICON_INSET, getContentY() + ICON_INSET, 0);
            context.pose.scale(ICON_SCALE, ICON_SCALE, 1);
            AEKeyRendering.drawInGui(context.mc, context.graphics, 0, 0, renderedKey);
            context.pose.popPose();
        }
    }
}
