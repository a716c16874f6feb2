/*
 * An 18×18 grid cell that shows one generic stack, or a drag preview in its place, with an amount
 * label and a "+" marker for craftable entries. Its hover tooltip is built from the stack's own
 * tooltip plus hint lines chosen by the cell's flags. The caller sets the content through entry
 * and the flag setters, and the draw methods read those values each frame. Optional outline edges
 * are kept as child strip elements that are rebuilt only when the edge set changes. Mouse presses
 * are filtered by button and the pick-item binding before the resource click listener runs.
 */
package com.cyledex.data_energistics.client.gui.terminal;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AmountFormat;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.Icon;
import appeng.client.gui.me.common.StackSizeRenderer;
import appeng.crafting.pattern.EncodedPatternItem;

import com.cyledex.data_energistics.client.gui.terminal.rendering.TerminalResourceDepth;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.event.HoverTooltips;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalResourceCell extends Button {
    private @Nullable GenericStack stack;
    /**
     * Only drawing reads the preview; the tooltip and stack() still use the real stack.
     */
    private @Nullable GenericStack dragPreview;
    private boolean craftable;
    private boolean configurable;
    private boolean storageCell;
    /**
     * When set, a craftable cell shows "+" in place of its amount whatever the amount is.
     */
    private boolean craftableOnly;
    /**
     * Once set, this flag stays on, because no setter clears it; drawing then goes through
     * drawEncodedPattern and the tooltip leaves out the amount line.
     */
    private boolean encodedPattern;
    private @Nullable UIEventListener resourceClick;
    private @Nullable Component actionHint;
    private @Nullable UIElement gridOutline;
    /**
     * Bit mask of the drawn edges: top 1, right 2, bottom 4, left 8. It starts at 0, so a first
     * call with no edges returns before any outline element is made.
     */
    private int outlineEdges;

    public TerminalResourceCell() {
        addClass("terminal-cell");
        noText();
        layout(layout -> layout
                .width(18.0F)
                .height(18.0F)
                .paddingAll(0)
                .flexShrink(0));
        // An empty cell shows only the action hint, if there is one. Otherwise the lines follow a
        // fixed order: the key's tooltip, the full amount, the craftable hint, the ghost hint, the
        // action hint and the container hint.
        addEventListener("hoverTooltips", event -> {
            if (stack == null) {
                if (actionHint != null) {
                    ObjectList<Component> lines = new ObjectArrayList<>();
                    lines.add(actionHint);
                    event.hoverTooltips = new HoverTooltips(TerminalTooltipLines.split(lines), null, null, null);
                }
                return;
            }
            ObjectList<Component> lines = new ObjectArrayList<>(AEKeyRendering.getTooltip(stack.what()));
            if (!encodedPattern) {
                lines.add(Component.literal(stack.what().formatAmount(stack.amount(), AmountFormat.FULL)));
            }
            if (craftable) {
                lines.add(Component.translatable("gui.data_energistics.player_terminal.craftable_hint"));
            }
            if (configurable) {
                lines.add(Component.translatable("gui.data_energistics.player_terminal.ghost_hint"));
            }
            if (actionHint != null) {
                lines.add(actionHint);
            }
            // The container hint is added only for storage cells whose key is not an item key.
            if (storageCell && !(stack.what() instanceof AEItemKey)) {
                lines.add(Component.translatable("gui.data_energistics.player_terminal.container_hint"));
            }
            event.hoverTooltips = new HoverTooltips(TerminalTooltipLines.split(lines), null, null, null);
        });
    }

    public @Nullable GenericStack stack() {
        return stack;
    }

    public boolean craftable() {
        return craftable;
    }

    public void dragPreview(@Nullable GenericStack value) {
        dragPreview = value;
    }

    public void configurable(boolean value) {
        configurable = value;
    }

    public void storageCell(boolean value) {
        storageCell = value;
    }

    public void craftableOnly(boolean value) {
        craftableOnly = value;
    }

    public void encodedPattern() {
        encodedPattern = true;
    }

    public void gridOutline(boolean top, boolean right, boolean bottom, boolean left) {
        // For example, top and left give 1 | 8 = 9; asking again for the same edges returns at
        // once.
        int edges = (top ? 1 : 0) | (right ? 2 : 0) | (bottom ? 4 : 0) | (left ? 8 : 0);
        if (outlineEdges == edges) {
            return;
        }
        outlineEdges = edges;
        // The outline holder is made once and ignores hit testing, so clicks pass through it to
        // the cell.
        if (gridOutline == null) {
            gridOutline = TerminalUiLayout.at(
                    new UIElement(),
                    0,
                    0,
                    18,
                    18
            );
            gridOutline.setAllowHitTest(false);
            addChild(gridOutline);
        }
        // Every change of the mask rebuilds all the strips from scratch rather than adding to or
        // removing from the old ones.
        gridOutline.clearAllChildren();
        if (top) {
            gridOutline.addChild(gridEdge(0, 0, 18, 1));
        }
        if (right) {
            // Each strip is one pixel thick along the 18-pixel cell, so the right and bottom
            // strips start at 17.
            gridOutline.addChild(gridEdge(17, 0, 1, 18));
        }
        if (bottom) {
            gridOutline.addChild(gridEdge(0, 17, 18, 1));
        }
        if (left) {
            gridOutline.addChild(gridEdge(0, 0, 1, 18));
        }
    }

    private static UIElement gridEdge(int x, int y, int width, int height) {
        UIElement edge = TerminalUiLayout.at(new UIElement(), x, y, width, height);
        edge.addClass("terminal-grid-edge");
        edge.setAllowHitTest(false);
        return edge;
    }

    public void onResourceClick(UIEventListener listener) {
        resourceClick = listener;
    }

    public void actionHint(@Nullable Component value) {
        actionHint = value;
    }

    protected void onMouseDown(UIEvent event) {
        // A mouse button bound to pick-item is let through whatever its number. Otherwise buttons
        // 0–1 are accepted, or 0–2 on storage or configurable cells; for example, button 2 on a
        // plain cell is ignored unless it is the pick binding.
        boolean pick = event.button >= 0 && Minecraft.getInstance().options.keyPickItem.matchesMouse(event.button);
        if (!isActive() || event.button < 0 || (!pick && event.button > (storageCell || configurable ? 2 : 1))) {
            return;
        }
        // The pressed state is set before the listener runs, so the listener sees the cell already
        // pressed.
        setButtonState(State.PRESSED);
        if (resourceClick != null) {
            resourceClick.handleEvent(event);
        }
    }

    /**
     * Only the stack and the craftable flag change here; the drag preview and the other flags keep
     * their values.
     */
    public void entry(@Nullable GenericStack value, boolean canCraft) {
        stack = value;
        craftable = canCraft;
    }

    @Override
    public void drawBackgroundAdditional(GUIContext context) {
        // The base texture is drawn even for an empty cell.
        context.drawTexture(getButtonStyle().baseTexture(), getPositionX(), getPositionY(), getSizeWidth(), getSizeHeight());
        if (encodedPattern) {
            drawEncodedPattern(context);
            return;
        }
        // A drag preview, when present, takes the place of the real stack.
        GenericStack display = dragPreview == null ? stack : dragPreview;
        if (display == null) {
            return;
        }
        context.pose.pushPose();
        // The one-pixel offset centres the 16-pixel icon in the 18-pixel cell.
        context.pose.translate(getContentX() + 1, getContentY() + 1, 0);
        context.pose.pushPose();
        TerminalResourceDepth.flatten(context);
        if (dragPreview != null) {
            // The translucent fill is drawn before the icon, so it shows as a wash behind the
            // previewed resource.
            context.graphics.fill(0, 0, 16, 16, 0x80FFFFFF);
        }
        AEKeyRendering.drawInGui(context.mc, context.graphics, 0, 0, display.what());
        context.pose.popPose();
        TerminalResourceDepth.decorations(context);
        // A craftable amount of 0 shows "+" as text; a craftable 64 without craftableOnly shows
        // "64" plus the separate marker drawn below.
        boolean craftingLabel = craftable && (craftableOnly || display.amount() <= 0);
        // A non-craftable stack of exactly 1 shows no amount.
        if (display.amount() != 1 || craftable) {
            String amount = craftingLabel ? "+" : display.what().formatAmount(display.amount(), AmountFormat.SLOT);
            context.pose.pushPose();
            context.pose.translate(0.0F, 10.0F, 200.0F);
            context.pose.scale(0.5F, 0.5F, 1.0F);
            // At half scale, 32 units equal the 16-pixel icon width, so subtracting the text width
            // right-aligns the label to the icon's edge.
            context.graphics.drawString(context.mc.font, amount, 32 - context.mc.font.width(amount), 0, 0xFFFFFFFF);
            context.pose.popPose();
        }
        if (craftable && !craftingLabel) {
            net.minecraft.client.gui.Font font = context.mc.font;
            // The marker is drawn only when the text label shows a real amount, so the "+" and the
            // amount both stay visible.
            StackSizeRenderer.renderSizeLabel(context.graphics, font, -11.0F, -11.0F, "+", false);
        }
        context.pose.popPose();
    }

    @Override
    public void drawBackgroundOverlay(GUIContext context) {
        super.drawBackgroundOverlay(context);
        // The hover or pressed overlay is drawn only for an active cell that is not in the default
        // state.
        if (!isActive() || getState() == State.DEFAULT) {
            return;
        }
        IGuiTexture texture = getState() == State.PRESSED
                ? getButtonStyle().pressedTexture() : getButtonStyle().hoverTexture();
        // Flushing before and after, with a z shift of 2, keeps the overlay drawn over the content
        // already batched in the cell.
        context.graphics.flush();
        context.pose.pushPose();
        context.pose.translate(0, 0, 2);
        context.drawTexture(texture, getPositionX(), getPositionY(), getSizeWidth(), getSizeHeight());
        context.graphics.flush();
        context.pose.popPose();
    }

    /**
     * An empty cell shows the blank pattern background. An item key that is an encoded pattern
     * shows its output when that output is not empty, and any other item shows as itself. A
     * non-item key draws nothing.
     */
    private void drawEncodedPattern(GUIContext context) {
        context.pose.pushPose();
        context.pose.translate(getContentX() + 1, getContentY() + 1, 0);
        TerminalResourceDepth.flatten(context);
        if (stack == null) {
            Icon.BACKGROUND_ENCODED_PATTERN.getBlitter().dest(0, 0).blit(context.graphics);
        } else if (stack.what() instanceof AEItemKey itemKey) {
            ItemStack display = itemKey.toStack();
            if (display.getItem() instanceof EncodedPatternItem<?> pattern) {
                ItemStack output = pattern.getOutput(display);
                if (!output.isEmpty()) {
                    display = output;
                }
            }
            context.graphics.renderItem(display, 0, 0);
            context.graphics.renderItemDecorations(context.mc.font, display, 0, 0);
        }
        context.pose.popPose();
    }
}
