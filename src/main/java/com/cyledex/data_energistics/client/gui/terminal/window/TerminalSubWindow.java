/*
 * Positions a movable, optionally resizable floating element inside an available screen rectangle,
 * and turns left-button presses on its close handle or resize handle into a move, a resize or a
 * click that closes it. place works out the allowed range for the top-left corner and applies it
 * as percentage offsets. Each gesture runs beginDrag, then drag, then endDrag or cancelDrag. After
 * the first real move or resize, the position is kept as a fraction of the free range, so later
 * place calls keep it proportionally where it was. When a gesture that passed the drag threshold
 * ends, the geometry listener gets the new fractions and size.
 */
package com.cyledex.data_energistics.client.gui.terminal.window;

import com.cyledex.data_energistics.client.gui.terminal.TerminalActionButton;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.util.UISoundUtils;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.Rect2i;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalSubWindow {
    private final UIElement root;
    /**
     * The "close" button doubles as the move handle: press and move drags the window, while press
     * and release without moving closes it.
     */
    private final TerminalActionButton handle;
    private final Runnable close;
    private int screenWidth;
    private int screenHeight;
    private int screenRight;
    private int screenBottom;
    private int minimumX;
    private int minimumY;
    private int maximumX;
    private int maximumY;
    private int x;
    private int y;
    private float xPercent;
    private float yPercent;
    /**
     * Stays false until the first drag past the threshold; until then place uses the preferred
     * coordinates, and afterwards it uses the stored fractions.
     */
    private boolean positioned;
    private boolean pressed;
    private boolean dragging;
    private double pressX;
    private double pressY;
    private double pointerX;
    private double pointerY;
    private int originX;
    private int originY;
    /**
     * Null unless resizable was called; when set, presses on its handle start a resize instead of
     * a move.
     */
    private @Nullable ResizeControls resizeControls;
    private int originWidth;
    private int originHeight;
    private int currentWidth;
    private int currentHeight;
    private boolean resizing;
    private @Nullable Consumer<Geometry> geometryChanged;

    public TerminalSubWindow(UIElement root, Runnable close) {
        this.root = root;
        this.close = close;
        this.handle = TerminalUiLayout.require(root, "close", TerminalActionButton.class);
    }

    /**
     * Requires a child named "resize"; the callback gets each new width and height during a drag,
     * and this class only tracks those numbers without resizing the element itself.
     */
    public void resizable(int minimumWidth, int minimumHeight, BiConsumer<Integer, Integer> resize) {
        resizeControls = new ResizeControls(TerminalUiLayout.require(root, "resize",
                TerminalActionButton.class), minimumWidth, minimumHeight, resize);
    }

    public void onGeometryChanged(Consumer<Geometry> listener) {
        geometryChanged = listener;
    }

    public void place(
            int screenWidth,
            int screenHeight,
            Rect2i preferred,
            int leftMargin,
            int topMargin
    ) {
        place(screenWidth, screenHeight, preferred, new Rect2i(
                leftMargin,
                topMargin,
                Math.max(0, screenWidth - leftMargin),
                Math.max(0, screenHeight - topMargin)
        ));
    }

    /**
     * Example: available (10,20,300,200) with preferred 100x50 at (400,0) gives an x range of
     * 10..210 and a y range of 20..170, so x clamps to 210 and y to 20. When the window is larger
     * than the space, the minimum drops to the maximum, so Math.clamp never sees an inverted
     * range.
     */
    public void place(int screenWidth, int screenHeight, Rect2i preferred, Rect2i available) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        screenRight = available.getX() + available.getWidth();
        screenBottom = available.getY() + available.getHeight();
        currentWidth = preferred.getWidth();
        currentHeight = preferred.getHeight();
        maximumX = Math.max(0, screenRight - preferred.getWidth());
        maximumY = Math.max(0, screenBottom - preferred.getHeight());
        minimumX = Math.min(available.getX(), maximumX);
        minimumY = Math.min(available.getY(), maximumY);
        // A stored fraction of 0.5 over the range 10..210 restores x to 110.
        x = positioned
                ? minimumX + Math.round(xPercent * (maximumX - minimumX))
                : Math.clamp(preferred.getX(), minimumX, maximumX);
        y = positioned
                ? minimumY + Math.round(yPercent * (maximumY - minimumY))
                : Math.clamp(preferred.getY(), minimumY, maximumY);
        applyPosition();
    }

    public boolean beginDrag(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return false;
        }
        var controls = resizeControls;
        // The resize handle is checked first. Unlike overHandle, this check does not require the
        // root to be visible.
        resizing = controls != null && controls.handle.isIntersectWithPoint(mouseX, mouseY);
        if (!resizing && !overHandle(mouseX, mouseY)) {
            return false;
        }
        pressed = true;
        dragging = false;
        pointerX = mouseX;
        pressX = mouseX;
        pointerY = mouseY;
        pressY = mouseY;
        // These snapshots let drag compute from the press point, so deltas do not add up across
        // events.
        originX = x;
        originY = y;
        originWidth = currentWidth;
        originHeight = currentHeight;
        if (controls != null && resizing) {
            controls.handle.press();
        } else {
            handle.press();
        }
        return true;
    }

    public boolean drag(double mouseX, double mouseY) {
        if (!pressed) {
            return false;
        }
        pointerX = mouseX;
        pointerY = mouseY;
        // Small movements still count as a click on the handle
        if (!dragging && Math.hypot(mouseX - pressX, mouseY - pressY) < 3) {
            return true;
        }
        // Once the 3-pixel threshold is crossed, dragging stays set for the rest of the gesture,
        // so endDrag will not treat it as a click.
        dragging = true;
        positioned = true;
        var controls = resizeControls;
        if (controls != null && resizing) {
            // Width follows the pointer delta and is held between the minimum and the room left to
            // the right edge. Example: origin 100 plus 50 pixels at x 110 with screenRight 310
            // gives 150, under the cap of 200.
            int width = Math.clamp(
                    originWidth + (int) (mouseX - pressX),
                    controls.minimumWidth,
                    Math.max(controls.minimumWidth, screenRight - x)
            );
            int height = Math.clamp(
                    originHeight + (int) (mouseY - pressY),
                    controls.minimumHeight,
                    Math.max(controls.minimumHeight, screenBottom - y)
            );
            // The callback runs only when the size really changes. A larger window shrinks the
            // free range, so the fractions are recomputed against it while x and y stay put.
            if (width != currentWidth || height != currentHeight) {
                controls.resize.accept(width, height);
                currentWidth = width;
                currentHeight = height;
                maximumX = Math.max(minimumX, screenRight - width);
                maximumY = Math.max(minimumY, screenBottom - height);
                rememberPosition();
            }
            return true;
        }
        // Example: originX 50 moved by -70 gives -20, which clamps to minimumX 10.
        x = Math.clamp(originX + (int) (mouseX - pressX), minimumX, maximumX);
        y = Math.clamp(originY + (int) (mouseY - pressY), minimumY, maximumY);
        rememberPosition();
        applyPosition();
        return true;
    }

    // Stores the position as a fraction of the free range so it survives screen size changes
    private void rememberPosition() {
        // A zero-width range stores 0, which avoids dividing by zero.
        xPercent = maximumX == minimumX ? 0 : (float) (x - minimumX) / (maximumX - minimumX);
        yPercent = maximumY == minimumY ? 0 : (float) (y - minimumY) / (maximumY - minimumY);
    }

    public boolean endDrag() {
        if (!pressed) {
            return false;
        }
        // It counts as a click only when the press was on the close handle, never crossed the
        // threshold, and the pointer is still over the handle at release. Releasing elsewhere
        // abandons the close.
        boolean clicked = !resizing && !dragging && overHandle(pointerX, pointerY);
        // State is reset before the close callback runs, because that callback may hide this
        // window through its owner.
        cancelDrag();
        if (clicked) {
            UISoundUtils.playButtonClickSound();
            close.run();
        }
        return true;
    }

    public void cancelDrag() {
        // Read before the reset; only gestures that passed the threshold report their geometry.
        boolean changed = dragging;
        pressed = false;
        dragging = false;
        resizing = false;
        handle.resetInteraction();
        if (resizeControls != null) {
            resizeControls.handle.resetInteraction();
        }
        if (changed && geometryChanged != null) {
            geometryChanged.accept(new Geometry(xPercent, yPercent, currentWidth, currentHeight));
        }
    }

    public boolean dragging() {
        return dragging;
    }

    public Rect2i bounds() {
        return new Rect2i(x, y, currentWidth, currentHeight);
    }

    /**
     * The layout takes percentages of the screen size: x 110 on a width of 440 gives 25%. A zero
     * screen size gives 0 instead of dividing by zero.
     */
    private void applyPosition() {
        root.layout(layout -> layout
                .leftPercent(screenWidth == 0 ? 0 : x * 100F / screenWidth)
                .topPercent(screenHeight == 0 ? 0 : y * 100F / screenHeight));
    }

    /**
     * The bounds check is half-open, and a hidden window never reports a hit on its handle.
     */
    private boolean overHandle(double mouseX, double mouseY) {
        return root.isVisible()
                && mouseX >= handle.getPositionX()
                && mouseY >= handle.getPositionY()
                && mouseX < handle.getPositionX() + handle.getSizeWidth()
                && mouseY < handle.getPositionY() + handle.getSizeHeight();
    }

    private record ResizeControls(
            TerminalActionButton handle,
            int minimumWidth,
            int minimumHeight,
            BiConsumer<Integer, Integer> resize
    ) {
    }

    /**
     * Fractions of the free range from 0 to 1, plus the current size, as reported when a gesture
     * ends.
     */
    public record Geometry(float xPercent, float yPercent, int width, int height) {
    }
}
