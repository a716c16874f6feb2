// Stand-in for LDLib2's UIElement: a node of a UI tree with an id, LSS classes, an inline style, a layout, children,
// event listeners and the RPC events it owns. Nothing is drawn or laid out; events reach an element when something
// dispatches them to it.
package com.lowdragmc.lowdraglib2.gui.ui;

import com.lowdragmc.lowdraglib2.gui.sync.rpc.RPCEmitter;
import com.lowdragmc.lowdraglib2.gui.sync.rpc.RPCEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEventListener;
import com.lowdragmc.lowdraglib2.gui.ui.style.LayoutStyle;
import com.lowdragmc.lowdraglib2.gui.ui.style.Style;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

public class UIElement {
    private final Set<String> classes = new LinkedHashSet<>();
    private final Style style = new Style();
    private final LayoutStyle layoutStyle = new LayoutStyle();
    private final List<UIElement> children = new ArrayList<>();
    private final Map<String, List<UIEventListener>> bubbleListeners = new LinkedHashMap<>();
    private final List<RPCEvent> rpcEvents = new ArrayList<>();
    private @Nullable UIElement parent;
    private String id = "";
    private boolean active = true;
    private boolean display = true;
    private boolean allowHitTest = true;
    private boolean internal;

    public UIElement addClass(String name) {
        classes.add(name);
        return this;
    }

    public UIElement addClasses(String... names) {
        Collections.addAll(classes, names);
        return this;
    }

    public String getId() {
        return id;
    }

    public UIElement setId(String id) {
        this.id = id;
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

    public boolean isActive() {
        return active;
    }

    public UIElement setActive(boolean active) {
        this.active = active;
        return this;
    }

    public UIElement setDisplay(boolean display) {
        this.display = display;
        return this;
    }

    public UIElement setAllowHitTest(boolean allowHitTest) {
        this.allowHitTest = allowHitTest;
        return this;
    }

    /** Marks an element a widget builds for itself, as opposed to one the UI's author added. */
    public UIElement markAsInternal() {
        this.internal = true;
        return this;
    }

    public UIElement addChild(UIElement child) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(child);
        return this;
    }

    public UIElement addChildren(UIElement... added) {
        for (UIElement child : added) {
            addChild(child);
        }
        return this;
    }

    public UIElement removeChild(UIElement child) {
        if (children.remove(child)) {
            child.parent = null;
            child.onRemoved();
        }
        return this;
    }

    public List<UIElement> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public @Nullable UIElement getParent() {
        return parent;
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

    public UIElement addEventListener(String type, UIEventListener listener) {
        bubbleListeners.computeIfAbsent(type, ignored -> new ArrayList<>()).add(listener);
        return this;
    }

    public List<UIEventListener> getBubbleListeners(String type) {
        return List.copyOf(bubbleListeners.getOrDefault(type, List.of()));
    }

    public UIElement removeEventListener(String type, UIEventListener listener) {
        List<UIEventListener> listeners = bubbleListeners.get(type);
        if (listeners != null) {
            listeners.remove(listener);
        }
        return this;
    }

    /** Hands the event to this element's own handling, then to its listeners of the event's type. */
    public void dispatchEvent(UIEvent event) {
        if (event.type.equals(UIEvent.MOUSE_DOWN)) {
            onMouseDown(event);
        }
        for (UIEventListener listener : getBubbleListeners(event.type)) {
            listener.onEvent(event);
        }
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
        return false;
    }

    public boolean isSelfOrChildHover() {
        return false;
    }

    public float getContentX() {
        return layoutStyle.left();
    }

    public float getContentY() {
        return layoutStyle.top();
    }

    public float getContentWidth() {
        return layoutStyle.width();
    }

    public float getContentHeight() {
        return layoutStyle.height();
    }

    /** Runs once per client tick while the UI is open. */
    public void screenTick() {
        children.forEach(UIElement::screenTick);
    }

    protected void onRemoved() {
    }
}
