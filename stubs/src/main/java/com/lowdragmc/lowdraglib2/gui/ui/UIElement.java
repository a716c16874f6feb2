// Stand-in for LDLib2's UIElement: a node of a UI tree with LSS classes, an inline style, a layout, flags and event
// listeners that dispatchEvent hands events to (capture listeners from the root down, then the others from the target
// up, until one stops the event). Nothing is drawn; an element's position and size are the left/top/width/height its
// layout was given.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.sync.rpc.RPCEmitter;
import com.lowdragmc.lowdraglib2.gui.sync.rpc.RPCEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.rendering.GUIContext;
import com.lowdragmc.lowdraglib2.gui.ui.style.LayoutStyle;
import com.lowdragmc.lowdraglib2.gui.ui.style.Style;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class UIElement {
    private final Set<String> classes = new LinkedHashSet<>();
    private final Style style = new Style();
    private final LayoutStyle layoutStyle = new LayoutStyle();
    private final List<UIElement> children = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<RPCEvent> rpcEvents = new ArrayList<>();
    private @Nullable UIElement parent;
    private String id = "";
    private boolean active = true;
    private boolean visible = true;
    private boolean allowHitTest = true;
    private boolean overflowVisible = true;
    private boolean display = true;
    private boolean internal;
    private boolean focusable = true;

    public UIElement addClass(String name) {
        classes.add(name);
        return this;
    }

    public UIElement addClasses(String... names) {
        Collections.addAll(classes, names);
        return this;
    }

    public UIElement removeClass(String name) {
        classes.remove(name);
        return this;
    }

    public boolean hasClass(String name) {
        return classes.contains(name);
    }

    public UIElement setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public Style getStyle() {
        return style;
    }

    public UIElement style(Consumer<Style> style) {
        style.accept(this.style);
        return this;
    }

    public LayoutStyle getLayout() {
        return layoutStyle;
    }

    public UIElement layout(Consumer<LayoutStyle> layout) {
        layout.accept(layoutStyle);
        return this;
    }

    /** Called by the layout engine after it placed the element; the stand-in lays nothing out. */
    protected void onLayoutChanged() {
    }

    /** Takes the element out of the layout (display: none) or puts it back. */
    public UIElement setDisplay(boolean display) {
        this.display = display;
        return this;
    }

    /** Marks an element a widget builds for itself, as opposed to one the UI's author added. */
    public UIElement markAsInternal() {
        this.internal = true;
        return this;
    }

    /** This element and every element below it, depth first. */
    public Stream<UIElement> selfAndAllChildren() {
        return Stream.concat(Stream.of(this), children.stream().flatMap(UIElement::selfAndAllChildren));
    }

    /** The elements of this id and type in the subtree, this one included. */
    public <T extends UIElement> Stream<T> selectId(String wanted, Class<T> type) {
        return selfAndAllChildren().filter(element -> element.id.equals(wanted)).filter(type::isInstance).map(type::cast);
    }

    /** The element of this id in the subtree, this one included. */
    public @Nullable UIElement findById(String wanted) {
        if (id.equals(wanted)) {
            return this;
        }
        for (UIElement child : children) {
            UIElement found = child.findById(wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public boolean isActive() {
        return active;
    }

    public UIElement setActive(boolean active) {
        this.active = active;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public UIElement setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public boolean isDisplayed() {
        return display;
    }

    public UIElement setAllowHitTest(boolean allowHitTest) {
        this.allowHitTest = allowHitTest;
        return this;
    }

    public boolean isAllowHitTest() {
        return allowHitTest;
    }

    public UIElement setOverflowVisible(boolean overflowVisible) {
        this.overflowVisible = overflowVisible;
        return this;
    }

    public UIElement addChild(UIElement child) {
        if (child.parent != null) child.parent.children.remove(child);
        child.parent = this;
        children.add(child);
        return this;
    }

    public UIElement addChildAt(UIElement child, int index) {
        if (child.parent != null) child.parent.children.remove(child);
        child.parent = this;
        children.add(index, child);
        return this;
    }

    public UIElement addChildren(UIElement... added) {
        for (UIElement child : added) addChild(child);
        return this;
    }

    public boolean removeChild(UIElement child) {
        if (!children.remove(child)) return false;
        child.parent = null;
        child.onRemoved();
        child.dispatchEvent(new UIEvent("removed", false));
        return true;
    }

    public void removeSelf() {
        if (parent != null) parent.removeChild(this);
    }

    public void clearAllChildren() {
        for (UIElement child : List.copyOf(children)) removeChild(child);
    }

    public List<UIElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public @Nullable UIElement getParent() {
        return parent;
    }

    /** From the root down to this element. */
    public List<UIElement> getStructurePath() {
        List<UIElement> path = new ArrayList<>();
        for (UIElement element = this; element != null; element = element.parent) path.addFirst(element);
        return path;
    }

    public UIElement addEventListener(String type, UIEventListener listener) {
        return addEventListener(type, listener, false);
    }

    public UIElement addEventListener(String type, UIEventListener listener, boolean useCapture) {
        listeners.add(new Listener(type, listener, useCapture));
        return this;
    }

    /** The listeners of a type that hear an event bubbling up, not in the capture phase. */
    public List<UIEventListener> getBubbleListeners(String type) {
        return listeners.stream().filter(listener -> !listener.capture && listener.type.equals(type)).map(Listener::listener).toList();
    }

    public UIElement removeEventListener(String type, UIEventListener listener) {
        listeners.removeIf(entry -> entry.type.equals(type) && entry.listener == listener);
        return this;
    }

    /** Sends an event to this element, through its ancestors' capture listeners first, then bubbling up. */
    public void dispatchEvent(UIEvent event) {
        if (event.target == null) event.target = this;
        List<UIElement> path = new ArrayList<>();
        for (UIElement element = this; element != null; element = event.bubbles ? element.parent : null) {
            path.addFirst(element);
        }
        for (UIElement element : path) {
            if (element.fire(event, true)) return;
        }
        // The target's own handling comes before its listeners.
        switch (event.type) {
            case "mouseDown" -> onMouseDown(event);
            case "keyDown" -> onKeyDown(event);
            case "charTyped" -> onCharTyped(event);
            case "focus" -> onFocus(event);
            case "blur" -> onBlur(event);
            default -> {
            }
        }
        if (event.isPropagationStopped()) {
            return;
        }
        for (UIElement element : path.reversed()) {
            if (element.fire(event, false)) return;
        }
    }

    /** Runs this element's listeners of the phase; true once the event is stopped. */
    private boolean fire(UIEvent event, boolean capture) {
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.capture == capture && listener.type.equals(event.type)) {
                listener.listener.handleEvent(event);
                if (event.isImmediatePropagationStopped()) return true;
            }
        }
        return event.isPropagationStopped();
    }

    /** The UI this element's tree is shown in, or null while it is not in one. */
    public @Nullable ModularUI getModularUI() {
        UIElement root = this;
        while (root.parent != null) root = root.parent;
        return ModularUI.forRoot(root);
    }

    public UIElement setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public boolean isFocusable() {
        return focusable;
    }

    /** Takes the keyboard focus of its UI, if it can; the element that had it is blurred. */
    public void focus() {
        ModularUI ui = getModularUI();
        if (ui != null && focusable) ui.requestFocus(this);
    }

    public void blur() {
        ModularUI ui = getModularUI();
        if (ui != null && ui.getFocusedElement() == this) ui.clearFocus();
    }

    public boolean isFocused() {
        ModularUI ui = getModularUI();
        return ui != null && ui.getFocusedElement() == this;
    }

    /** Whether a point (in screen coordinates) lies in the element's box. */
    public boolean isIntersectWithPoint(double x, double y) {
        return x >= getPositionX() && y >= getPositionY() && x < getPositionX() + getSizeWidth() && y < getPositionY() + getSizeHeight();
    }

    protected void onFocus(UIEvent event) {
    }

    protected void onBlur(UIEvent event) {
    }

    protected void onKeyDown(UIEvent event) {
    }

    protected void onCharTyped(UIEvent event) {
    }

    protected void onMouseDown(UIEvent event) {
    }

    protected void onHoverTooltips(UIEvent event) {
    }

    /** Adds an RPC event to this element; the emitter sends calls of it to the other side. */
    public RPCEmitter addRPCEvent(RPCEvent event) {
        rpcEvents.add(event);
        return new RPCEmitter(this, event);
    }

    public List<RPCEvent> getRPCEvents() {
        return Collections.unmodifiableList(rpcEvents);
    }

    public boolean isHover() {
        // Always false in this stub, even for the element its ModularUI records as hovered; in
        // LDLib2 it tells whether the pointer is over the element.
        return false;
    }

    public boolean isSelfOrChildHover() {
        // Always false in this stub; in LDLib2 it is true while the pointer is over this element
        // or any element below it.
        return false;
    }

    /** Nothing is laid out: the content box is the element's own box. */
    public float getContentWidth() {
        return getSizeWidth();
    }

    public float getContentHeight() {
        return getSizeHeight();
    }

    /** Runs once per client tick while the UI is open. */
    public void screenTick() {
        children.forEach(UIElement::screenTick);
    }

    protected void onRemoved() {
    }

    public static boolean isCtrlDown() {
        return InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.isKeyDown(0, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean isShiftDown() {
        return InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(0, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public float getLayoutX() {
        return layoutStyle.left();
    }

    public float getLayoutY() {
        return layoutStyle.top();
    }

    /** A percent position or size is taken of the parent's size (of the screen for a UI's root). */
    public float getPositionX() {
        return (parent == null ? 0 : parent.getPositionX()) + percentOr("left-percent", parentSize(true), layoutStyle.left());
    }

    public float getPositionY() {
        return (parent == null ? 0 : parent.getPositionY()) + percentOr("top-percent", parentSize(false), layoutStyle.top());
    }

    private float percentOr(String name, float whole, float fixed) {
        return layoutStyle.get(name) instanceof Float percent ? whole * percent / 100 : fixed;
    }

    private float parentSize(boolean width) {
        if (parent != null) return width ? parent.getSizeWidth() : parent.getSizeHeight();
        ModularUI ui = ModularUI.forRoot(this);
        return ui == null ? 0 : width ? ui.screenWidth : ui.screenHeight;
    }

    public float getContentX() {
        return getPositionX();
    }

    public float getContentY() {
        return getPositionY();
    }

    public float getSizeWidth() {
        return Float.isNaN(layoutStyle.width()) ? percentOr("width-percent", parentSize(true), 0) : layoutStyle.width();
    }

    public float getSizeHeight() {
        return Float.isNaN(layoutStyle.height()) ? percentOr("height-percent", parentSize(false), 0) : layoutStyle.height();
    }

    public Vector2f worldToLocalLayoutOffset(Vector2f world) {
        return new Vector2f(world.x - getPositionX(), world.y - getPositionY());
    }

    public Vector2f getLocalMouse(float mouseX, float mouseY) {
        return new Vector2f(mouseX, mouseY);
    }

    public Vector2f getWorldMouse(float localX, float localY) {
        return new Vector2f(localX, localY);
    }

    public void drawBackgroundAdditional(GUIContext context) {
    }

    public void drawBackgroundOverlay(GUIContext context) {
    }

    private record Listener(String type, UIEventListener listener, boolean capture) {
    }
}
