// Stand-in for LDLib2's ModularUI: a UI opened for a player, sized by its UI's sizer for the window and centred on it.
// Made for a player, it binds the inventory slot elements to the player's inventory; a menu holding it adds its item
// slots in element order. tick() sends "tick" to every element, as each frame and server tick does; onRemoved() sends
// "removed". connect() is the stand-in connection between a menu's client and server UI: it carries RPC calls and
// synced values across. Nothing is drawn: the screen's widget only takes focus.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.sync.SyncValue;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.math.Size;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public final class ModularUI {
    private static final Map<UIElement, ModularUI> BY_ROOT = new WeakHashMap<>();

    private final UI ui;
    private final Player player;
    public final SyncManager syncManager = new SyncManager();
    private @Nullable ModularUI remote;
    private @Nullable Widget widget;
    private boolean removed;
    private boolean tickWhileRendering;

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
        ModularUI modularUI = new ModularUI(ui, player);
        BY_ROOT.put(ui.rootElement(), modularUI);
        return modularUI;
    }

    private static void walk(UIElement element, Consumer<UIElement> visitor) {
        visitor.accept(element);
        List.copyOf(element.getChildren()).forEach(child -> walk(child, visitor));
    }

    /** The stand-in connection: joins the client's and the server's UI of one menu, as LDLib2's menu packets do. */
    public static void connect(ModularUI client, ModularUI server) {
        client.remote = server;
        server.remote = client;
    }

    /** Carries an RPC call of an element to the same element of the other side's UI. */
    public static void deliverRpc(UIElement element, int event, Object[] args) {
        List<Integer> path = new ArrayList<>();
        UIElement root = element;
        while (root.getParent() != null) {
            path.addFirst(root.getParent().getChildren().indexOf(root));
            root = root.getParent();
        }
        ModularUI from = BY_ROOT.get(root);
        if (from == null || from.remote == null) {
            return;
        }
        UIElement target = from.remote.ui.rootElement();
        for (int index : path) {
            target = target.getChildren().get(index);
        }
        target.getRPCEvents().get(event).handle(args);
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
    public Widget getWidget() {
        if (widget == null) {
            widget = new Widget() {
                private boolean focused;

                /** Drawing a frame ticks the UI when it ticks while rendering; nothing is drawn. */
                @Override
                public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
                    if (tickWhileRendering) {
                        tick();
                    }
                }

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

    public void setTickWhileRending(boolean tickWhileRendering) {
        this.tickWhileRendering = tickWhileRendering;
    }

    public void tick() {
        walk(ui.rootElement(), element -> element.dispatchEvent(new UIEvent("tick", false)));
    }

    public void onRemoved() {
        removed = true;
        walk(ui.rootElement(), element -> element.dispatchEvent(new UIEvent("removed", false)));
    }

    public boolean isRemoved() {
        return removed;
    }

    /** The screen widget of a UI: it takes the screen's input and draws the UI. */
    public interface Widget extends GuiEventListener, Renderable {
    }

    /** The synced values of one side; detectAndSendChanges sends those that changed to the other side. */
    public final class SyncManager {
        private final Map<String, SyncValue<?>> values = new LinkedHashMap<>();

        public void registerSyncValue(SyncValue<?> value) {
            values.put(value.getName(), value);
        }

        public void detectAndSendChanges() {
            for (SyncValue<?> value : values.values()) {
                if (value.isToSync() && value.poll() && remote != null) {
                    SyncValue<?> other = remote.syncManager.values.get(value.getName());
                    if (other != null) {
                        other.receive(value.getValue());
                    }
                }
            }
        }
    }
}
