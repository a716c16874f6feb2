// Stand-in for LDLib2's Transform2D: an element's 2D transform (translation, rotation in degrees, scale) about a pivot
// given as a fraction of its size.
package com.lowdragmc.lowdraglib2.gui.ui.data;

public record Transform2D(float translateX, float translateY, float rotation, float scaleX, float scaleY, float pivotX, float pivotY) {
    private static final Transform2D IDENTITY = new Transform2D(0, 0, 0, 1, 1, 0.5F, 0.5F);

    public static Transform2D identity() {
        return IDENTITY;
    }

    public Transform2D pivot(float x, float y) {
        return new Transform2D(translateX, translateY, rotation, scaleX, scaleY, x, y);
    }

    public Transform2D scale(float scale) {
        return new Transform2D(translateX, translateY, rotation, scale, scale, pivotX, pivotY);
    }
}
