// Stand-in for LDLib2's UIElement: a node of a UI tree with an id, LSS classes, an inline style, a layout, children,
// an active and a visible flag, and event listeners that dispatchEvent hands events to (capture listeners from the
// root down, then the others from the target up, until one stops the event). Nothing is drawn or laid out.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.style.LayoutStyle;
import com.lowdragmc.lowdraglib2.gui.ui.style.Style;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class UIElement {
    private final Set<String> classes = new LinkedHashSet<>();
    private final Style style = new Style();
    private final LayoutStyle layoutStyle = new LayoutStyle();
    private final List<UIElement> children = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private @Nullable UIElement parent;
    private String id = "";
    private boolean active = true;
    private boolean visible = true;
    private boolean allowHitTest = true;

    public UIElement setId(String id) {
        this.id = id;
        return this;
    }

    public String getId() {
        return id;
    }

    public UIElement addClass(String name) {
        classes.add(name);
        return this;
    }

    public UIElement addClasses(String... names) {
        Collections.addAll(classes, names);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public UIElement style(Consumer<Style> style) {
        style.accept(this.style);
        return this;
    }

    public UIElement layout(Consumer<LayoutStyle> layout) {
        layout.accept(layoutStyle);
        return this;
    }

    public LayoutStyle getLayout() {
        return layoutStyle;
    }

    public UIElement addChild(UIElement child) {
        children.add(child);
        child.parent = this;
        return this;
    }

    public UIElement addChildren(UIElement... children) {
        for (UIElement child : children) {
            addChild(child);
        }
        return this;
    }

    public List<UIElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public @Nullable UIElement getParent() {
        return parent;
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

    public UIElement setAllowHitTest(boolean allowHitTest) {
        this.allowHitTest = allowHitTest;
        return this;
    }

    public boolean isFocused() {
        return false;
    }

    public UIElement addEventListener(String type, UIEventListener listener) {
        return addEventListener(type, listener, false);
    }

    public UIElement addEventListener(String type, UIEventListener listener, boolean useCapture) {
        listeners.add(new Listener(type, listener, useCapture));
        return this;
    }

    /** Sends an event to this element, through its ancestors' capture listeners first, then bubbling up. */
    public void dispatchEvent(UIEvent event) {
        List<UIElement> path = new ArrayList<>();
        for (UIElement element = this; element != null; element = event.bubbles ? element.parent : null) {
            path.addFirst(element);
        }
        for (UIElement element : path) {
            if (element.fire(event, true)) {
                return;
            }
        }
        for (UIElement element : path.reversed()) {
            if (element.fire(event, false)) {
                return;
            }
        }
    }

    private boolean fire(UIEvent event, boolean capture) {
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.capture == capture && listener.type.equals(event.type)) {
                listener.listener.onEvent(event);
                if (event.isPropagationStopped()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isCtrlDown() {
        return InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.isKeyDown(0, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean isShiftDown() {
        return InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(0, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    private record Listener(String type, UIEventListener listener, boolean capture) {
    }
}
