// Stand-in for LDLib2's ModularUI: a UI shown to a player, sized by its root element. Made for a player, it binds the
// inventory slot elements to the player's inventory; a menu holding it adds its item slots in element order. Nothing
// is drawn: the screen's widget only takes focus.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.world.entity.player.Player;

public final class ModularUI {
    private final UI ui;
    private final Player player;
    private boolean removed;

    private ModularUI(UI ui, Player player) {
        this.ui = ui;
        this.player = player;
    }

    public static ModularUI of(UI ui, Player player) {
        ModularUI modularUI = new ModularUI(ui, player);
        walk(ui.rootElement(), element -> {
            if (element instanceof InventorySlots inventory) {
                inventory.bind(player.getInventory());
            }
        });
        return modularUI;
    }

    private static void walk(UIElement element, Consumer<UIElement> visitor) {
        visitor.accept(element);
        element.getChildren().forEach(child -> walk(child, visitor));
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

    public float getWidth() {
        return ui.rootElement().getLayout().getWidth();
    }

    public float getHeight() {
        return ui.rootElement().getLayout().getHeight();
    }

    public float getLeftPos() {
        return 0;
    }

    public float getTopPos() {
        return 0;
    }

    public GuiEventListener getWidget() {
        return new GuiEventListener() {
        };
    }

    /** Sends a "tick" event to every element, as each client tick does. */
    public void tick() {
        walk(ui.rootElement(), element -> element.dispatchEvent(new UIEvent("tick", false)));
    }

    public void onRemoved() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
