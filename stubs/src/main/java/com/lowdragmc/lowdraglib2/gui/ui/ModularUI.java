// Stand-in for LDLib2's ModularUI: a UI opened for a player, sized by its UI's sizer for the window and centred on it.
// Made for a player, it binds the inventory slot elements to the player's inventory; a menu holding it adds its item
// slots in element order. tick() sends "tick" to every element, as each frame and server tick does; onRemoved() sends
// "removed"; input reaches it through its widget (focus, hover, presses, wheel, keys). connect() is the stand-in connection between a menu's client and server UI: it carries RPC calls and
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
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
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
    private @Nullable UIElement focused;
    private @Nullable UIElement hovered;
    private @Nullable UIElement pressed;
    int screenWidth;
    int screenHeight;
    private boolean tickWhileRendering;

    public ModularUI(UI ui, Player player) {
        this.ui = ui;
        this.player = player;
        walk(ui.rootElement(), element -> {
            if (element instanceof InventorySlots inventory) {
                inventory.bind(player.getInventory());
            }
        });
        BY_ROOT.put(ui.rootElement(), this);
    }

    public static ModularUI of(UI ui, Player player) {
        return new ModularUI(ui, player);
    }

    /** The UI whose root this is, if one was made for it. */
    static @Nullable ModularUI forRoot(UIElement root) {
        return BY_ROOT.get(root);
    }

    /** Shows the UI on a screen: it is laid out for the screen's size. */
    public void setScreenAndInit(Screen screen) {
        init(screen.width, screen.height);
    }

    /** Lays the UI out for a screen size: each element hears "layoutChanged". */
    public void init(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        walk(ui.rootElement(), element -> element.dispatchEvent(new UIEvent("layoutChanged", false)));
    }

    public @Nullable UIElement getFocusedElement() {
        return focused;
    }

    /** Moves the keyboard focus: the element that had it hears "blur", the new one "focus". */
    public void requestFocus(UIElement element) {
        if (focused == element) return;
        clearFocus();
        focused = element;
        element.dispatchEvent(new UIEvent("focus", false));
    }

    public void clearFocus() {
        UIElement old = focused;
        focused = null;
        if (old != null) old.dispatchEvent(new UIEvent("blur", false));
    }

    /** The topmost shown element that takes hits at a screen point: later children lie over earlier ones. */
    public @Nullable UIElement hitTestAtScreen(float x, float y) {
        return hitTest(ui.rootElement(), x, y);
    }

    private static @Nullable UIElement hitTest(UIElement element, float x, float y) {
        if (!element.isVisible() || !element.isDisplayed()) return null;
        for (UIElement child : element.getChildren().reversed()) {
            UIElement hit = hitTest(child, x, y);
            if (hit != null) return hit;
        }
        return element.isAllowHitTest() && element.isIntersectWithPoint(x, y) ? element : null;
    }

    /** Finds the element under the pointer again; the old one hears "mouseLeave", the new one "mouseEnter". */
    public void refreshHoveredElementAtScreen(float x, float y) {
        UIElement hit = hitTestAtScreen(x, y);
        if (hit == hovered) return;
        if (hovered != null) hovered.dispatchEvent(new UIEvent("mouseLeave", false));
        hovered = hit;
        if (hit != null) hit.dispatchEvent(new UIEvent("mouseEnter", false));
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
        if (widget == null) widget = new Widget();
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

    private static UIEvent event(String type, double x, double y, int button) {
        UIEvent event = new UIEvent(type);
        event.x = (float) x;
        event.y = (float) y;
        event.button = button;
        return event;
    }

    /**
     * The screen's input and drawing for this UI. A press goes to the element under the pointer ("mouseDown"; a
     * focusable text field takes the focus, a press elsewhere drops it), a release to the pressed element ("mouseUp",
     * and "mouseClick" when it is still under the pointer), the wheel to the element under the pointer ("mouseWheel"),
     * keys and characters to the focused element ("keyDown", "keyUp", "charTyped"). Nothing is drawn.
     */
    public final class Widget implements GuiEventListener {
        private boolean widgetFocused;

        @Override
        public void setFocused(boolean focused) {
            this.widgetFocused = focused;
        }

        @Override
        public boolean isFocused() {
            return widgetFocused;
        }

        public void mouseMoved(double x, double y) {
            refreshHoveredElementAtScreen((float) x, (float) y);
        }

        public boolean mouseClicked(double x, double y, int button) {
            UIElement target = hitTestAtScreen((float) x, (float) y);
            if (target instanceof TextField && target.isFocusable()) requestFocus(target);
            else if (focused != null && target != focused) clearFocus();
            pressed = target;
            if (target == null) return false;
            target.dispatchEvent(event("mouseDown", x, y, button));
            return true;
        }

        public boolean mouseReleased(double x, double y, int button) {
            UIElement target = pressed;
            pressed = null;
            if (target == null) return false;
            target.dispatchEvent(event("mouseUp", x, y, button));
            if (target == hitTestAtScreen((float) x, (float) y)) target.dispatchEvent(event("mouseClick", x, y, button));
            return true;
        }

        public boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
            if (pressed == null) return false;
            UIEvent drag = event("mouseMove", x, y, button);
            drag.deltaX = (float) dragX;
            drag.deltaY = (float) dragY;
            pressed.dispatchEvent(drag);
            return true;
        }

        public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
            UIElement target = hitTestAtScreen((float) x, (float) y);
            if (target == null) return false;
            UIEvent wheel = event("mouseWheel", x, y, -1);
            wheel.deltaX = (float) scrollX;
            wheel.deltaY = (float) scrollY;
            target.dispatchEvent(wheel);
            return true;
        }

        public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
            return key("keyDown", keyCode, modifiers);
        }

        public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
            return key("keyUp", keyCode, modifiers);
        }

        public boolean charTyped(char codePoint, int modifiers) {
            if (focused == null) return false;
            UIEvent typed = new UIEvent("charTyped");
            typed.codePoint = codePoint;
            typed.modifiers = modifiers;
            focused.dispatchEvent(typed);
            return typed.isPropagationStopped();
        }

        private boolean key(String type, int keyCode, int modifiers) {
            if (focused == null) return false;
            UIEvent key = new UIEvent(type);
            key.keyCode = keyCode;
            key.modifiers = modifiers;
            focused.dispatchEvent(key);
            return key.isPropagationStopped();
        }

        /** Drawing a frame ticks the UI when it ticks while rendering; nothing is drawn. */
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (tickWhileRendering) {
                tick();
            }
        }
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
