/*
 * Keeps a main element and named floating sub-windows in a stacking order. Pointer input is
 * hit-tested from the top down, the window that is hit is raised, and drag gestures go to that
 * window's TerminalSubWindow. The order list, seeded with "main" at construction, drives
 * z-indices, hit testing, covering checks and closeTop. Windows are registered hidden with add and
 * shown with open, and closing one first closes every window recorded as its child. The window
 * captured by beginDrag gets the later drag, endDrag and cancelDrag calls until the gesture ends.
 */
package com.cyledex.data_energistics.client.gui.terminal.window;

import com.lowdragmc.lowdraglib2.gui.ui.Style;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.renderer.Rect2i;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalWindowStack {
    /**
     * This name is never put in the windows map, so each method checks for it before calling
     * window.
     */
    private static final String MAIN = "main";

    private final UIElement root;
    private final UIElement mainWindow;
    private final BiPredicate<Double, Double> mainHitTest;
    private final Supplier<ObjectList<Rect2i>> mainAreas;
    private final Object2ObjectMap<String, Window> windows = new Object2ObjectLinkedOpenHashMap<>();
    /**
     * Maps each child name to its parent name; order runs from bottom to top.
     */
    private final Object2ObjectMap<String, String> parents = new Object2ObjectLinkedOpenHashMap<>();
    private final ObjectList<String> order = new ObjectArrayList<>();
    /**
     * The sub-window that owns the current pointer gesture, or null between gestures.
     */
    private @Nullable TerminalSubWindow pointerWindow;

    public TerminalWindowStack(
            UIElement root,
            UIElement mainWindow,
            BiPredicate<Double, Double> mainHitTest,
            Supplier<ObjectList<Rect2i>> mainAreas
    ) {
        this.root = root;
        this.mainWindow = mainWindow;
        this.mainHitTest = mainHitTest;
        this.mainAreas = mainAreas;
        order.add(MAIN);
        layers();
    }

    /**
     * An added window is not in the order until it is first opened, so until then it is neither
     * hit-tested nor layered.
     */
    public void add(String name, UIElement element) {
        element.setVisible(false);
        windows.put(name, new Window(element, new TerminalSubWindow(element, () -> close(name))));
        root.addChild(element);
    }

    public UIElement root(String name) {
        return name.equals(MAIN) ? mainWindow : window(name).element;
    }

    public ObjectSet<String> names() {
        return windows.keySet();
    }

    public void extraHitArea(String name, BiPredicate<Double, Double> hitTest) {
        window(name).extraHitArea = hitTest;
    }

    public void resizable(String name, int minimumWidth, int minimumHeight, BiConsumer<Integer, Integer> resize) {
        window(name).placement.resizable(minimumWidth, minimumHeight, resize);
    }

    public void onGeometryChanged(String name, Consumer<TerminalSubWindow.Geometry> listener) {
        window(name).placement.onGeometryChanged(listener);
    }

    public void place(String name, int width, int height, Rect2i preferred, int leftMargin, int topMargin) {
        window(name).placement.place(width, height, preferred, leftMargin, topMargin);
    }

    /**
     * A null parent removes any earlier parent link, so the window no longer closes together with
     * its former parent.
     */
    public void open(String name, @Nullable String parent) {
        if (parent == null) parents.remove(name);
        else parents.put(name, parent);
        window(name).element.setVisible(true);
        raise(name);
    }

    /**
     * A hit on the main window does not count; this is true only when a sub-window is the topmost
     * hit at the point.
     */
    public boolean contains(double x, double y) {
        var name = at(x, y);
        return name != null && !name.equals(MAIN);
    }

    /**
     * Whatever is hit gets raised even if no drag starts, so any press brings that window forward.
     * A hit on main returns false so main can handle the press itself.
     */
    public boolean beginDrag(double x, double y, int button) {
        var name = at(x, y);
        if (name == null) {
            return false;
        }
        raise(name);
        if (name.equals(MAIN)) {
            return false;
        }
        var placement = window(name).placement;
        if (!placement.beginDrag(x, y, button)) {
            return false;
        }
        pointerWindow = placement;
        return true;
    }

    public boolean drag(double x, double y) {
        return pointerWindow != null && pointerWindow.drag(x, y);
    }

    /**
     * The capture is cleared before endDrag, because endDrag may run the close callback, which
     * reaches close and compares against pointerWindow.
     */
    public boolean endDrag() {
        var captured = pointerWindow;
        pointerWindow = null;
        return captured != null && captured.endDrag();
    }

    public void cancelDrag() {
        if (pointerWindow != null) {
            pointerWindow.cancelDrag();
        }
        pointerWindow = null;
    }

    public boolean dragging() {
        return pointerWindow != null && pointerWindow.dragging();
    }

    /**
     * Returns false when main is on top, even if sub-windows are open below it.
     */
    public boolean closeTop() {
        if (order.isEmpty() || order.getLast().equals(MAIN)) {
            return false;
        }
        close(order.getLast());
        return true;
    }

    public void close(String name) {
        // Child windows close together with their parent
        for (String child : new ObjectArrayList<>(order)) {
            if (name.equals(parents.get(child))) {
                close(child);
            }
        }
        var window = window(name);
        var ui = root.getModularUI();
        // Focus is cleared only when the focused element lies inside the window being hidden.
        if (ui != null && window.element.selfAndAllChildren().anyMatch(UIElement::isFocused)) {
            ui.clearFocus();
        }
        // Closing in the middle of a gesture ends it, and any geometry change is reported first.
        window.placement.cancelDrag();
        if (pointerWindow == window.placement) {
            pointerWindow = null;
        }
        window.element.setVisible(false);
        order.remove(name);
        parents.remove(name);
        layers();
    }

    public void closeAll() {
        // Iterates over a copy of the order. The visibility check skips windows that were already
        // closed earlier in this loop as children of another window.
        for (var name : new ObjectArrayList<>(order)) {
            if (!name.equals(MAIN) && window(name).element.isVisible()) {
                close(name);
            }
        }
    }

    /**
     * Returns the laid-out bounds of every opened sub-window, from bottom to top.
     */
    public ObjectList<Rect2i> rectangles() {
        var areas = new ObjectArrayList<Rect2i>();
        for (var name : order) {
            if (!name.equals(MAIN)) {
                areas.add(rect(root(name)));
            }
        }
        return areas;
    }

    /**
     * Walks down from the top and stops at the owner, so this is true only if something stacked
     * above the owner overlaps the area. For main, the supplied areas are used instead of its
     * bounds. Example: with order [main, A, B] and owner A, only B is checked.
     */
    public boolean covers(Rect2i area, @Nullable String owner) {
        var owningWindow = owner == null ? MAIN : owner;
        for (int index = order.size() - 1; index >= 0; index--) {
            var name = order.get(index);
            if (name.equals(owningWindow)) {
                return false;
            }
            if (name.equals(MAIN)) {
                for (var visibleArea : mainAreas.get()) {
                    if (intersects(area, visibleArea)) {
                        return true;
                    }
                }
                continue;
            }
            if (intersects(area, rect(root(name)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans from the top down and returns the first hit. The coordinates are truncated for the
     * rectangle test, and an extra hit area lets a window claim points outside its rectangle.
     */
    private @Nullable String at(double x, double y) {
        for (int index = order.size() - 1; index >= 0; index--) {
            var name = order.get(index);
            if (name.equals(MAIN)) {
                if (mainWindow.isVisible() && mainHitTest.test(x, y)) {
                    return MAIN;
                }
                continue;
            }
            var window = window(name);
            var area = rect(window.element);
            if (area.contains((int) x, (int) y)
                    || window.extraHitArea != null && window.extraHitArea.test(x, y)) {
                return name;
            }
        }
        return null;
    }

    /**
     * The early return for the top window keeps its focus. Otherwise, focus held by an element
     * outside the raised window is cleared.
     */
    private void raise(String name) {
        if (!order.isEmpty() && order.getLast().equals(name)) {
            return;
        }
        var ui = root.getModularUI();
        if (ui != null && ui.getFocusedElement() != null
                && root(name).selfAndAllChildren().noneMatch(UIElement::isFocused)) {
            ui.clearFocus();
        }
        order.remove(name);
        order.add(name);
        layers();
    }

    // Assigns increasing z-indices following the stacking order
    private void layers() {
        for (int index = 0; index < order.size(); index++) {
            // Index 0 gets 1, index 1 gets 5 and index 2 gets 9, so each higher window gets a
            // larger z-index.
            int layer = 1 + index * 4;
            Style.importantPipeline(root(order.get(index)).getStyle(), style -> style.zIndex(layer));
        }
    }

    private Window window(String name) {
        return windows.get(name);
    }

    /**
     * Uses strict comparisons, so rectangles that only share an edge do not intersect.
     */
    private static boolean intersects(Rect2i first, Rect2i second) {
        return first.getX() < second.getX() + second.getWidth()
                && first.getX() + first.getWidth() > second.getX()
                && first.getY() < second.getY() + second.getHeight()
                && first.getY() + first.getHeight() > second.getY();
    }

    /**
     * Rounds the float layout position and size to whole pixels.
     */
    private static Rect2i rect(UIElement element) {
        return new Rect2i(
                Math.round(element.getPositionX()),
                Math.round(element.getPositionY()),
                Math.round(element.getSizeWidth()),
                Math.round(element.getSizeHeight()));
    }

    /**
     * Pairs a sub-window element with its placement logic and an optional extra hit test.
     */
    private static final class Window {
        private final UIElement element;
        private final TerminalSubWindow placement;
        private @Nullable BiPredicate<Double, Double> extraHitArea;

        private Window(UIElement element, TerminalSubWindow placement) {
            this.element = element;
            this.placement = placement;
        }
    }
}
