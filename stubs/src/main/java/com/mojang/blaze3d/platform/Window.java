// Stand-in for Mojang's Window: a fixed 854x480 window at GUI scale 2 with no native handle (0), so nothing calls GLFW.
package com.mojang.blaze3d.platform;

public final class Window {
    private static final int SCREEN_WIDTH = 854;
    private static final int SCREEN_HEIGHT = 480;
    private static final int GUI_SCALE = 2;

    /** The GLFW handle; 0 because no native window exists. */
    public long getWindow() {
        return 0L;
    }

    public int getScreenWidth() {
        return SCREEN_WIDTH;
    }

    public int getScreenHeight() {
        return SCREEN_HEIGHT;
    }

    public int getGuiScaledWidth() {
        return SCREEN_WIDTH / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return SCREEN_HEIGHT / GUI_SCALE;
    }

    public double getGuiScale() {
        return GUI_SCALE;
    }
}
