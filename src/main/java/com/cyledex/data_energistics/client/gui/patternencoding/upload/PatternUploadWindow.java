/*
 * Hosts the pattern-upload popup as a standalone LDLib ModularUI drawn over a parent screen, and
 * passes that screen's mouse and keyboard events into it. The parent calls show before rendering
 * or forwarding input, sends events through the handler methods, and calls dispose at the end;
 * hide only conceals the popup and keeps the UI alive. TerminalSubWindow owns position, dragging
 * and resizing, while PatternUploadUi owns the content and its size. The bounds and exclusions
 * fields cache the window rectangle after show, render and drags, so hit tests and the parent's
 * drop and hover protection match what was last drawn.
 */
package com.cyledex.data_energistics.client.gui.patternencoding.upload;

import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.api.gui.style.DEStylesheets;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.cyledex.data_energistics.client.gui.terminal.text.TerminalTooltipLines;
import com.cyledex.data_energistics.client.gui.terminal.window.TerminalSubWindow;
import com.cyledex.data_energistics.common.menu.patternencoding.PatternEncodingPreviewMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.Label;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;

import dev.vfyjxf.taffy.style.TaffyPosition;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** Client-only host for the resizable pattern-upload popup. */
public final class PatternUploadWindow {
    /**
     * Built from the "upload" layout; the "popup_title" and "close" lookups below are resolved
     * inside this element.
     */
    private final UIElement popup = TerminalUiLayout.popup("upload");
    private final PatternUploadUi view;
    private final TerminalSubWindow window;
    private final ModularUI ui;
    private final Runnable close;
    /**
     * Starts empty so the first updateBounds always stores a rectangle, even when it equals the
     * initial bounds.
     */
    private ObjectList<Rect2i> exclusions = ObjectImmutableList.of();
    /**
     * Placeholder until the first updateBounds; its 104 by 140 size is the same lower bound
     * restoreSize clamps to.
     */
    private Rect2i bounds = new Rect2i(0, 0, 104, 140);
    /**
     * rendering is true only inside render, which lets the popup's own tooltips through
     * suppressesTooltip.
     */
    private boolean visible, rendering;
    /**
     * Button whose press the popup accepted, or -1; release and drag events for any other button
     * are left to the parent.
     */
    private int pointerButton = -1;

    public PatternUploadWindow(
            Player player,
            PatternUploadActions actions,
            Runnable close,
            Consumer<TerminalSubWindow.Geometry> geometryChanged
    ) {
        this.close = close;
        this.view = new PatternUploadUi(popup, actions);
        // The close button doubles as the drag handle.
        this.window = new TerminalSubWindow(popup, close);
        // Size changes reported by the window are forwarded to view::resize so the content
        // reflows.
        this.window.resizable(104, 140, this.view::resize);
        this.window.onGeometryChanged(geometryChanged);
        popup.addClass("standalone-upload-popup");
        var root = new UIElement();
        root.addClass("terminal-root");
        // A full-screen transparent host lets popup elements keep normal screen
        // coordinates. Disabling its hit test keeps it from blocking input underneath.
        root.setAllowHitTest(false);
        root.layout(layout -> layout.positionType(TaffyPosition.ABSOLUTE).widthPercent(100).heightPercent(100).paddingAll(0));
        root.addChild(popup);
        TerminalUiLayout.require(popup, "popup_title", Label.class)
                .setText(Component.translatable("gui.data_energistics.player_terminal.upload"));
        TerminalUiLayout.require(popup, "close", UIElement.class)
                .style(style -> style.tooltips(TerminalTooltipLines.split(
                        Component.translatable("screen.data_energistics.pattern_writer_preview.drag_handle"))));
        // Created last, once the element tree and popup contents are complete, styled with the
        // player terminal stylesheet.
        this.ui = new ModularUI(UI.of(root, ObjectImmutableList.of(DEStylesheets.PLAYER_TERMINAL.get())), player);
    }

    public void show(Screen screen, Rect2i preferred) {
        visible = true;
        popup.setDisplay(true);
        // Fits the content to the screen less a 4-pixel margin on each side, e.g. a 320x240 screen
        // gives fit(312, 232).
        view.fit(screen.width - 8, screen.height - 8);
        // Keeps the requested origin but replaces its size with the fitted size, so placement
        // clamps the real popup size.
        preferred = new Rect2i(preferred.getX(), preferred.getY(), view.width(), view.height());
        window.place(
                screen.width,
                screen.height,
                preferred,
                new Rect2i(4, 4, Math.max(0, screen.width - 8), Math.max(0, screen.height - 8))
        );
        ui.setScreenAndInit(screen);
        // Refreshes bounds now so contains and exclusions are correct before the first render.
        updateBounds();
    }

    public void hide() {
        visible = false;
        // Clears the owned button and any drag, so a release that arrives after hiding goes to the
        // parent.
        pointerButton = -1;
        window.cancelDrag();
        ui.clearFocus();
        popup.setDisplay(false);
    }

    public void dispose() {
        hide();
        ui.onRemoved();
    }

    public void apply(PatternEncodingPreviewMenu.SyncedPatternProviderList providers, @Nullable GenericStack pattern) {
        view.apply(providers, pattern, true);
        // Resolve filter visuals immediately instead of waiting for the next tick.
        view.tick();
    }

    public boolean visible() {
        return visible;
    }

    public int width() {
        return view.width();
    }

    public int height() {
        return view.height();
    }

    /** Restores a saved size, clamped to the screen, without changing the anchor. */
    public void restoreSize(Screen screen, int width, int height) {
        // Math.max keeps each upper bound at or above the lower bound, e.g. width 300 on a
        // 200-wide screen becomes 192, and on a 100-wide screen the range collapses to 104.
        view.resize(
                Math.clamp(width, 104, Math.max(104, screen.width - 8)),
                Math.clamp(height, 140, Math.max(140, screen.height - 8))
        );
    }

    public boolean contains(double x, double y) {
        // Coordinates are truncated to int; the test uses the bounds from the last updateBounds.
        return visible && bounds.contains((int) x, (int) y);
    }

    public boolean providerShortcut(double x, double y, boolean rename) {
        // Refused while a text field has focus, so the shortcut does not fire while the user is
        // typing.
        return contains(x, y) && !textInputFocused() && view.providerShortcut(x, y, rename);
    }

    /** True while focus belongs to one of the popup's text fields. */
    public boolean textInputFocused() {
        if (!visible) return false;
        // Walks up from the focused element, so focus on any descendant of a TextField also
        // counts.
        for (var focused = ui.getFocusedElement(); focused != null; focused = focused.getParent()) {
            if (focused instanceof TextField) return true;
        }
        return false;
    }

    /** Whether the pointer is over the visible LDLib drag handle. */
    public boolean overHandle(double x, double y) {
        return contains(x, y)
                && TerminalUiLayout.require(popup, "close", UIElement.class).isIntersectWithPoint(x, y);
    }

    /** Full window bounds for drop/hover protection in the parent screen. */
    public ObjectList<Rect2i> exclusions() {
        return visible ? exclusions : ObjectImmutableList.of();
    }

    /** Suppresses tooltips over the popup, except while the popup itself renders. */
    public boolean suppressesTooltip(double x, double y) {
        return !rendering && contains(x, y);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        rendering = true;
        graphics.pose().pushPose();
        try {
            // Lift the popup above other screen overlays.
            graphics.pose().translate(0, 0, 600);
            // Hover state is updated from the current pointer before drawing so highlights match
            // this frame.
            ui.getWidget().mouseMoved(mouseX, mouseY);
            ui.getWidget().render(graphics, mouseX, mouseY, partialTick);
            // Runs after drawing because layout, drags or resizes during render can move or resize
            // the window.
            updateBounds();
        } finally {
            // The finally block restores the pose and the flag even if rendering throws.
            graphics.pose().popPose();
            rendering = false;
        }
    }

    public boolean mouseClicked(double x, double y, int button) {
        if (!contains(x, y)) {
            // An outside click drops popup focus and returns false so the parent screen handles
            // it.
            ui.clearFocus();
            return false;
        }
        // Recorded before the drag check so the matching release and drag events come back here
        // either way.
        pointerButton = button;
        if (window.beginDrag(x, y, button)) return true;
        // Hover is otherwise refreshed only during render, so it is updated here to target the
        // element under the click.
        ui.refreshHoveredElementAtScreen((float) x, (float) y);
        ui.getWidget().mouseClicked(x, y, button);
        return true;
    }

    public boolean mouseReleased(double x, double y, int button) {
        if (pointerButton != button) return false;
        // A finished window drag refreshes bounds instead of forwarding the release to the
        // widgets.
        if (window.endDrag()) {
            updateBounds();
            pointerButton = -1;
            return true;
        }
        ui.getWidget().mouseReleased(x, y, button);
        pointerButton = -1;
        return true;
    }

    public boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
        if (pointerButton != button) return false;
        // No contains check here: once a press was accepted, dragging keeps going even when the
        // pointer leaves the popup.
        if (window.drag(x, y)) {
            updateBounds();
            return true;
        }
        ui.getWidget().mouseDragged(x, y, button, dragX, dragY);
        return true;
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (!contains(x, y)) return false;
        ui.refreshHoveredElementAtScreen((float) x, (float) y);
        ui.getWidget().mouseScrolled(x, y, scrollX, scrollY);
        return true;
    }

    public boolean keyPressed(int key, int scan, int modifiers) {
        if (!visible) return false;
        // A focused element gets the key first; Escape closes the popup only if that element did
        // not consume it.
        if (ui.getFocusedElement() != null && ui.getWidget().keyPressed(key, scan, modifiers)) return true;
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            close.run();
            return true;
        }
        // Without focus, non-Escape keys return false and reach the parent screen.
        return ui.getFocusedElement() != null;
    }

    public boolean charTyped(char character, int modifiers) {
        if (!visible || ui.getFocusedElement() == null) return false;
        ui.getWidget().charTyped(character, modifiers);
        return true;
    }

    public boolean keyReleased(int key, int scan, int modifiers) {
        if (!visible || ui.getFocusedElement() == null) return false;
        ui.getWidget().keyReleased(key, scan, modifiers);
        return true;
    }

    private void updateBounds() {
        var current = window.bounds();
        // Skips the update when the rectangle is unchanged and exclusions already holds it;
        // otherwise both caches are replaced together.
        if (current.getX() == bounds.getX()
                && current.getY() == bounds.getY()
                && current.getWidth() == bounds.getWidth()
                && current.getHeight() == bounds.getHeight()
                && !exclusions.isEmpty()) {
            return;
        }
        bounds = current;
        exclusions = ObjectImmutableList.of(bounds);
    }
}
