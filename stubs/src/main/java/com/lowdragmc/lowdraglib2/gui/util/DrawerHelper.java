// Stand-in for LDLib2's DrawerHelper: immediate 2D drawing helpers. Nothing is drawn here.
package com.lowdragmc.lowdraglib2.gui.util;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Vector2f;

public final class DrawerHelper {
    private DrawerHelper() {
    }

    /** A polyline through the points, its colour running from the first to the last. */
    public static void drawLines(GuiGraphics graphics, List<Vector2f> points, int startColor, int endColor, float width) {
    }
}
