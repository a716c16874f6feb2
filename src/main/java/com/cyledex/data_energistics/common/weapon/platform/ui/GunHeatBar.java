/*
 * Draws a vertical heat gauge whose fill shows from the bottom upward as heat rises, clipped by an
 * inner element that hides overflow, and marks the gauge as overheated when asked.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

/// Vertical bar; the visible part of the fill rises from the bottom as heat (0-100) grows.
public final class GunHeatBar extends UIElement {
    private final UIElement reveal = new UIElement();
    private final UIElement fill = new UIElement();

    public GunHeatBar() {
        setAllowHitTest(false);
        addClass("platform-heat");
        reveal.setAllowHitTest(false);
        // Clipping here is what hides the upper part of the shifted fill.
        reveal.setOverflowVisible(false);
        fill.setAllowHitTest(false);
        fill.addClass("platform-heat-fill");
        reveal.addChild(fill);
        addChild(reveal);
        // Starts empty and not overheated, so a new bar shows no fill before its first update.
        setHeat(0.0, false);
    }

    public void setHeat(double heat, boolean overheated) {
        // Heat is treated as 0-100 on an 18-pixel track and is not clamped. For example, heat 50
        // gives round(9.0) = 9 filled and 9 empty. The reveal starts 9 down, and the fill is
        // shifted up by 9 inside it, so only the bottom 9 pixels of the fill show.
        int filled = (int) Math.round(heat * 18.0 / 100.0);
        int empty = 18 - filled;
        WeaponPlatformStyle.place(reveal, 0, empty, 6, 18 - empty);
        WeaponPlatformStyle.place(fill, 0, -empty, 6, 18);
        if (overheated) addClass("overheated"); else removeClass("overheated");
    }
}
