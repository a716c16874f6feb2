// Stand-in for LDLib2's GraphView element: a pannable, zoomable canvas with its scale and offset; nothing is drawn.
package com.lowdragmc.lowdraglib2.gui.ui.elements;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

public class GraphView extends UIElement {
    private final GraphViewStyle graphViewStyle = new GraphViewStyle();
    private float scale = 1;
    private float offsetX;
    private float offsetY;
    private @Nullable Object dragging;

    /** The offset a pan drag started from. */
    public record DragOffset(float offsetX, float offsetY) {
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public GraphView graphViewStyle(Consumer<GraphViewStyle> style) {
        style.accept(graphViewStyle);
        return this;
    }

    public GraphViewStyle getGraphViewStyle() {
        return graphViewStyle;
    }

    public boolean isMouseOverContent(float mouseX, float mouseY) {
        return mouseX >= getPositionX() && mouseY >= getPositionY()
                && mouseX < getPositionX() + getSizeWidth() && mouseY < getPositionY() + getSizeHeight();
    }

    /**
     * The drag texture is ignored in this stub and only the dragged object is kept, whereas LDLib2
     * draws the texture under the pointer while a drag is in progress.
     */
    public void startDrag(Object draggingObject, @Nullable IGuiTexture dragTexture) {
        this.dragging = draggingObject;
    }

    public @Nullable Object getDragging() {
        return dragging;
    }

    public static class GraphViewStyle {
        private boolean allowPan = true;
        private boolean allowZoom = true;
        private float minScale = 0.1f;
        private float maxScale = 4;
        private int gridLineColor;
        private int gridAccentColor;
        private boolean lodEnabled = true;

        public GraphViewStyle allowPan(boolean allowPan) { this.allowPan = allowPan; return this; }
        public boolean allowPan() { return allowPan; }
        public GraphViewStyle allowZoom(boolean allowZoom) { this.allowZoom = allowZoom; return this; }
        public boolean allowZoom() { return allowZoom; }
        public GraphViewStyle minScale(float minScale) { this.minScale = minScale; return this; }
        public float minScale() { return minScale; }
        public GraphViewStyle maxScale(float maxScale) { this.maxScale = maxScale; return this; }
        public float maxScale() { return maxScale; }
        public GraphViewStyle gridLineColor(int color) { this.gridLineColor = color; return this; }
        public GraphViewStyle gridAccentColor(int color) { this.gridAccentColor = color; return this; }
        public GraphViewStyle lodEnabled(boolean lodEnabled) { this.lodEnabled = lodEnabled; return this; }
    }
}
