/*
 * A button cell that draws the blank pattern item with its stored count and a "+" marker when more
 * can be crafted. entry sets the amount and the craftable flag, and these two values drive the
 * tooltip, the drawing and stack(). A press with mouse button 0, 1 or 2 on an active cell is
 * forwarded to the listener given at construction.
 */
package com.cyledex.data_energistics.client.gui.terminal.encoding;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AmountFormat;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.Icon;
import appeng.client.gui.me.common.StackSizeRenderer;
import appeng.core.definitions.AEItems;
import appeng.util.ReadableNumberConverter;

import com.cyledex.data_energistics.client.gui.terminal.rendering.TerminalResourceDepth;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.event.HoverTooltips;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalBlankPatternCell extends Button {

    private static final AEItemKey KEY = AEItemKey.of(AEItems.BLANK_PATTERN);

    private final UIEventListener click;
    private long amount;
    /**
     * Together with amount, set only through entry and read at draw and hover time.
     */
    private boolean craftable;

    public TerminalBlankPatternCell(UIEventListener click) {
        this.click = click;
        addClass("terminal-cell");
        noText();
        // The tooltip is built on each hover, so it always reflects the latest entry: the item's
        // own lines, the full amount, and the craftable hint when it applies.
        addEventListener("hoverTooltips", event -> {
            var lines = new ObjectArrayList<Component>(AEKeyRendering.getTooltip(KEY));
            lines.add(Component.literal(KEY.formatAmount(amount, AmountFormat.FULL)));
            if (craftable) {
                lines.add(Component.translatable(
                        "gui.data_energistics.player_terminal.craftable_hint"));
            }
            event.hoverTooltips = new HoverTooltips(TerminalTooltipLines.split(lines), null, null, null);
        });
    }

    public void entry(long amount, boolean craftable) {
        this.amount = amount;
        this.craftable = craftable;
    }

    public @Nullable GenericStack stack() {
        // Returns null only when there is no stock and nothing can be crafted; a craftable cell
        // with zero stock still yields a stack with amount 0.
        return amount <= 0 && !craftable ? null : new GenericStack(KEY, amount);
    }

    protected void onMouseDown(UIEvent event) {
        // Ignores presses on an inactive cell and any button outside 0..2, and sets the pressed
        // state before the handler runs.
        if (!isActive() || event.button < 0 || event.button > 2) {
            return;
        }
        setButtonState(State.PRESSED);
        click.handleEvent(event);
    }

    @Override
    public void drawBackgroundAdditional(GUIContext context) {
        super.drawBackgroundAdditional(context);
        context.pose.pushPose();
        // Everything below is drawn one pixel inside the content box; the outer push and pop
        // restore the pose for later elements.
        context.pose.translate(getContentX() + 1, getContentY() + 1, 0);
        // With stock, the real item is rendered; at zero, the empty-pattern icon is drawn in its
        // place.
        if (amount > 0) {
            var display = AEItems.BLANK_PATTERN.stack();
            context.pose.pushPose();
            // The flattening sits inside its own push and pop, so it does not affect the labels
            // drawn afterwards.
            TerminalResourceDepth.flatten(context);
            context.graphics.renderItem(display, 0, 0);
            context.graphics.renderItemDecorations(context.mc.font, display, 0, 0, "");
            context.pose.popPose();
        } else {
            Icon.BACKGROUND_ENCODED_PATTERN.getBlitter().dest(0, 0).blit(context.graphics);
        }
        TerminalResourceDepth.decorations(context);
        if (amount > 0) {
            // The abbreviated count label is shown only when there is stock, so a craftable cell
            // with zero stock shows just the "+".
            StackSizeRenderer.renderSizeLabel(context.graphics, context.mc.font, 0, 0,
                    ReadableNumberConverter.format(amount, 4));
        }
        // The "+" is drawn at an offset of -11 from the label position used for the count, so the
        // two labels do not overlap.
        if (craftable) {
            StackSizeRenderer.renderSizeLabel(context.graphics, context.mc.font, -11, -11,
                    "+", false);
        }
        context.pose.popPose();
    }
}
