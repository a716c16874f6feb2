/*
 * A fixed-size button that shows one stonecutting output item and, on hover, that item's tooltip
 * plus a gesture hint line. The owner pushes each result through entry(); an empty stack hides and
 * deactivates the cell. Pressing the left or right mouse button forwards the event to the listener
 * given at construction. Drawing flattens the item's depth and shifts it down one pixel while the
 * cell is selected or pressed.
 */
package com.cyledex.data_energistics.client.gui.terminal.stonecutting;

import com.cyledex.data_energistics.client.gui.terminal.rendering.TerminalResourceDepth;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Button;
import com.lowdragmc.lowdraglib2.gui.ui.event.HoverTooltips;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;

@NullMarked
public final class TerminalStonecuttingRecipeCell extends Button {
    public static final int COLUMNS = 5;
    public static final int ROWS = 2;
    /**
     * 18 by 22 leaves room for a 16 px item drawn one pixel in from the content edge plus the
     * extra downward shift.
     */
    public static final int WIDTH = 18;
    public static final int HEIGHT = 22;

    private final UIEventListener click;
    /**
     * Starts empty so hover and rendering have a stack before the first entry call.
     */
    private ItemStack output = ItemStack.EMPTY;
    /**
     * Mirrors whether "selected-recipe" is applied, so entry touches the class list only when the
     * state changes.
     */
    private boolean selected;

    public TerminalStonecuttingRecipeCell(UIEventListener click) {
        this.click = click;
        addClass("terminal-stonecutting-recipe");
        noText();
        layout(layout -> layout.width(WIDTH).height(HEIGHT).paddingAll(0).flexShrink(0));
        // Hidden until entry supplies a non-empty output.
        setVisible(false);
        addEventListener("hoverTooltips", event -> {
            // Built from the current output at hover time, so a later entry call is reflected
            // without rebuilding the listener.
            var tooltip = new ObjectArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), output));
            tooltip.add(Component.translatable("gui.data_energistics.player_terminal.stonecutting_gestures"));
            event.hoverTooltips = new HoverTooltips(TerminalTooltipLines.split(tooltip), null, null, null);
        });
    }

    public void entry(ItemStack output, boolean selected) {
        this.output = output;
        if (this.selected != selected) {
            this.selected = selected;
            if (selected) {
                addClass("selected-recipe");
            } else {
                removeClass("selected-recipe");
            }
        }
        setVisible(!output.isEmpty());
        setActive(!output.isEmpty());
    }

    @Override
    protected void onMouseDown(UIEvent event) {
        // Acts on mouse down, not release; both left (0) and right (1) reach the same listener,
        // which must read event.button to tell them apart.
        if (!isActive() || event.button < 0 || event.button > 1) return;
        setButtonState(State.PRESSED);
        click.handleEvent(event);
    }

    @Override
    public void drawBackgroundAdditional(GUIContext context) {
        super.drawBackgroundAdditional(context);
        int x = Math.round(getContentX()) + 1;
        // The item sits one pixel lower while the cell is selected or pressed.
        int y = Math.round(getContentY()) + (selected || getState() != State.DEFAULT ? 2 : 1);
        // Push and pop confine the depth scale from flatten to this item and its decorations.
        context.pose.pushPose();
        TerminalResourceDepth.flatten(context);
        context.graphics.renderItem(output, x, y);
        context.graphics.renderItemDecorations(context.mc.font, output, x, y);
        context.pose.popPose();
    }
}
