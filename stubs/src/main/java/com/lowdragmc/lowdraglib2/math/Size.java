// Stand-in for LDLib2's Size: a width and a height.
package com.lowdragmc.lowdraglib2.math;

public record Size(int width, int height) {
    public static Size of(int width, int height) {
        return new Size(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
