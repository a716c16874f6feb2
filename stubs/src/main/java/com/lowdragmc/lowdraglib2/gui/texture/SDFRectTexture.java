// Stand-in for LDLib2's SDFRectTexture: a rounded rectangle with an optional outline; its settings can be changed.
package com.lowdragmc.lowdraglib2.gui.texture;

/**
 * In this stub the colour, radius, stroke and border colour are only stored for chained setting
 * and reading back; nothing is drawn from them.
 */
public class SDFRectTexture implements IGuiTexture {
    private final int color;
    private float radius;
    private float stroke;
    private int borderColor;

    private SDFRectTexture(int color) {
        this.color = color;
    }

    public static SDFRectTexture of(int color) {
        return new SDFRectTexture(color);
    }

    public int getColor() {
        return color;
    }

    public SDFRectTexture setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public SDFRectTexture setStroke(float stroke) {
        this.stroke = stroke;
        return this;
    }

    public float getStroke() {
        return stroke;
    }

    public SDFRectTexture setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public int getBorderColor() {
        return borderColor;
    }
}
