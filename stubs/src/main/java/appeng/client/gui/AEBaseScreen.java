// Stand-in for AE2's AEBaseScreen: the base of AE2's screens, styled by a ScreenStyle, with its widgets and the buttons of
// its left toolbar (the area recipe viewers keep clear), and the stack shown under the mouse; nothing is drawn.
package appeng.client.gui;

import appeng.api.stacks.GenericStack;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.AEBaseMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.jspecify.annotations.Nullable;

public abstract class AEBaseScreen<T extends AEBaseMenu> extends AbstractContainerScreen<T> {
    protected final ScreenStyle style;
    protected final WidgetContainer widgets;
    private final List<Button> leftToolbar = new ArrayList<>();

    public AEBaseScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title);
        this.style = style;
        this.widgets = new WidgetContainer(style);
    }

    protected final <B extends Button> B addToLeftToolbar(B button) {
        // Only recorded in the list; this method does not add the button to the screen, whereas
        // AE2 lays the buttons out in a column left of the image.
        leftToolbar.add(button);
        return button;
    }

    /** Stand-in: the toolbar's buttons, in the order they were added. */
    public List<Button> getLeftToolbar() {
        return List.copyOf(leftToolbar);
    }

    /** Centres the image, then places the widgets as the style says and adds them to the screen. */
    @Override
    protected void init() {
        super.init();
        widgets.populateScreen(this::addRenderableWidget, new Rect2i(leftPos, topPos, imageWidth, imageHeight), this);
    }

    public ScreenStyle getStyle() {
        return style;
    }

    /** The areas outside the image this screen draws on: here the visible buttons of the left toolbar. */
    public List<Rect2i> getExclusionZones() {
        List<Rect2i> zones = new ArrayList<>();
        for (Button button : leftToolbar) {
            if (button.visible) zones.add(new Rect2i(button.getX(), button.getY(), button.getWidth(), button.getHeight()));
        }
        return zones;
    }

    /** The stack in the active slot under the point (a wrapped generic stack unwrapped), with the slot's box on screen. */
    public @Nullable StackWithBounds getStackUnderMouse(double x, double y) {
        for (Slot slot : menu.slots) {
            if (!slot.isActive() || !isHovering(slot, x, y)) continue;
            GenericStack stack = GenericStack.fromItemStack(slot.getItem());
            return stack == null ? null : new StackWithBounds(stack, new Rect2i(leftPos + slot.x, topPos + slot.y, 16, 16));
        }
        return null;
    }

    /**
     * Never called in this stub; AE2 calls it before each frame so a screen can update its
     * widgets.
     */
    protected void updateBeforeRender() {
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }
}
