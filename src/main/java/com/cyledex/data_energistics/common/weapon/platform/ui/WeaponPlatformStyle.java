/*
 * Holds packed color constants shared by the platform screens and a helper that pins an element at
 * a fixed position and size.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

import dev.vfyjxf.taffy.style.TaffyPosition;

public final class WeaponPlatformStyle {
    public static final int TEXT = 0xFF343548;
    public static final int EDGE = 0xFFF2F2F2;
    public static final int HUD_INFORMATION_BACKGROUND = 0x6693FFDE;

    public static final int HUD_INFORMATION_EDGE = 0xFF57E0BB;

    private WeaponPlatformStyle() {
    }

    /**
     * Switches the element to absolute positioning, so x and y are offsets rather than flow
     * placement.
     */
    public static void place(UIElement element, int x, int y, int width, int height) {
        element.layout(style -> style.positionType(TaffyPosition.ABSOLUTE)
                .left(x).top(y).width(width).height(height));
    }
}
