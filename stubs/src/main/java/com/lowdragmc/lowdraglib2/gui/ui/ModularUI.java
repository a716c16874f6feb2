// Stand-in for LDLib2's ModularUI: a UI opened for a player, sized by its UI's sizer for the window and centred on it.
// Made for a player, it binds the inventory slot elements to the player's inventory; a menu holding it adds its item
// slots in element order. tick() sends "tick" to every element, as each frame and server tick does; onRemoved() sends
// "removed". Nothing is drawn: the screen's widget only takes focus.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.math.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public final class ModularUI {
    private final UI ui;
    private final Player player;
    private @Nullable GuiEventListener widget;

    private ModularUI(UI ui, Player player) {
        this.ui = ui;
        this.player = player;
    }

    public static ModularUI of(UI ui, Player player) {
        walk(ui.rootElement(), element -> {
            if (element instanceof InventorySlots inventory) {
                inventory.bind(player.getInventory());
            }
        });
        return new ModularUI(ui, player);
    }

    private static void walk(UIElement element, Consumer<UIElement> visitor) {
        visitor.accept(element);
        List.copyOf(element.getChildren()).forEach(child -> walk(child, visitor));
    }

    public UI getUi() {
        return ui;
    }

    public Player getPlayer() {
        return player;
    }

    /** Every item slot element, depth first in child order. */
    public List<ItemSlot> itemSlots() {
        List<ItemSlot> slots = new ArrayList<>();
        walk(ui.rootElement(), element -> {
            if (element instanceof ItemSlot slot) {
                slots.add(slot);
            }
        });
        return slots;
    }

    private Size size() {
        var window = Minecraft.getInstance().getWindow();
        return ui.sizer().apply(Size.of(window.getGuiScaledWidth(), window.getGuiScaledHeight()));
    }

    /** The UI's size for the current window, as its sizer gives it. */
    public float getWidth() {
        return size().getWidth();
    }

    public float getHeight() {
        return size().getHeight();
    }

    /** The UI is centred on the window. */
    public float getLeftPos() {
        return (Minecraft.getInstance().getWindow().getGuiScaledWidth() - getWidth()) / 2;
    }

    public float getTopPos() {
        return (Minecraft.getInstance().getWindow().getGuiScaledHeight() - getHeight()) / 2;
    }

    /** The widget that takes the screen's input for this UI. */
    public GuiEventListener getWidget() {
        if (widget == null) {
            widget = new GuiEventListener() {
                private boolean focused;

                @Override
                public void setFocused(boolean focused) {
                    this.focused = focused;
                }

                @Override
                public boolean isFocused() {
                    return focused;
                }
            };
        }
        return widget;
    }

    public void tick() {
        walk(ui.rootElement(), element -> element.dispatchEvent(new UIEvent("tick", false)));
    }

    public void onRemoved() {
        walk(ui.rootElement(), element -> element.dispatchEvent(new UIEvent("removed", false)));
    }
}
