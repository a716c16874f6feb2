// Stand-in for LDLib2's ItemSlot: an element showing one item slot, over a menu's native slot once it is bound (when the
// UI is mounted on a menu); unbound, a ghost slot shows a stack set through setValue, and value listeners hear each
// notified change.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class ItemSlot extends UIElement {
    private @Nullable Slot slot;
    private final SlotStyle slotStyle = new SlotStyle();
    private final List<Consumer<ItemStack>> valueListeners = new ArrayList<>();
    private ItemStack value = ItemStack.EMPTY;
    private boolean phantom;

    public ItemSlot() {
    }

    public ItemSlot(Slot slot) {
        this.slot = slot;
    }

    public @Nullable Slot getSlot() {
        return slot;
    }

    public ItemSlot bind(Slot slot) {
        this.slot = slot;
        return this;
    }

    /** The stack shown: the bound slot's, or the value set on an unbound (ghost) slot. */
    public ItemStack getValue() {
        return slot != null ? slot.getItem() : value;
    }

    public ItemSlot setValue(@Nullable ItemStack value) {
        return setValue(value, true);
    }

    /** Sets the shown stack; with notify, the value listeners hear it. */
    public ItemSlot setValue(@Nullable ItemStack value, boolean notify) {
        this.value = value == null ? ItemStack.EMPTY : value;
        if (notify) {
            valueListeners.forEach(listener -> listener.accept(this.value));
        }
        return this;
    }

    public ItemSlot registerValueListener(Consumer<ItemStack> listener) {
        valueListeners.add(listener);
        return this;
    }

    /** A ghost slot for JEI and EMI: it shows a copy and takes nothing from the player. */
    public ItemSlot xeiPhantom() {
        this.phantom = true;
        return this;
    }

    public ItemSlot slotStyle(Consumer<SlotStyle> style) {
        style.accept(slotStyle);
        return this;
    }

    public SlotStyle getSlotStyle() {
        return slotStyle;
    }

    public ObjectList<Component> getFullTooltipTexts(boolean withItemTooltips) {
        ObjectList<Component> lines = new ObjectArrayList<>();
        if (withItemTooltips && slotStyle.showItemTooltips() && !getValue().isEmpty()) {
            lines.add(getValue().getHoverName());
        }
        lines.addAll(getStyle().tooltips().asList());
        return lines;
    }

    public List<Component> getFullTooltipTexts() {
        return getFullTooltipTexts(true);
    }

    /**
     * This body is empty in the stub, so no extra background is drawn, unlike LDLib2's ItemSlot,
     * which renders here.
     */
    public void drawBackgroundAdditional(GUIContext context) {
    }

    /**
     * The stub draws nothing here, so the style's slot overlay never shows, unlike LDLib2, which
     * draws that overlay over the slot.
     */
    protected void drawSlotOverlay(GUIContext context) {
    }

    /**
     * This body is empty in the stub, so hovering the slot draws no highlight, unlike LDLib2's
     * ItemSlot.
     */
    protected void drawHover(GUIContext context) {
    }

    public static class SlotStyle {
        private IGuiTexture slotOverlay = IGuiTexture.EMPTY;
        private boolean showSlotOverlayOnlyEmpty = true;
        private boolean showItemTooltips = true;

        public SlotStyle slotOverlay(IGuiTexture texture) {
            this.slotOverlay = texture;
            return this;
        }

        public SlotStyle showSlotOverlayOnlyEmpty(boolean onlyEmpty) {
            this.showSlotOverlayOnlyEmpty = onlyEmpty;
            return this;
        }

        public boolean showSlotOverlayOnlyEmpty() {
            return showSlotOverlayOnlyEmpty;
        }

        public boolean showItemTooltips() {
            return showItemTooltips;
        }
    }
}
