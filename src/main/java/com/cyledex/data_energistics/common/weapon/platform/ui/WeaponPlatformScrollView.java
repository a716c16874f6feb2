/*
 * Makes a vertical-only scroller whose scrollbars never display. It removes the vertical and
 * horizontal scroller elements from the tree and clears the viewport's padding and background, so
 * content scrolls with no visible bars or frame.
 */
package com.cyledex.data_energistics.common.weapon.platform.ui;

import com.lowdragmc.lowdraglib2.gui.texture.IGuiTexture;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollDisplay;
import com.lowdragmc.lowdraglib2.gui.ui.data.ScrollerMode;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ScrollerView;

public class WeaponPlatformScrollView extends ScrollerView {
    public WeaponPlatformScrollView() {
        addClass("platform-scroll");
        scrollerStyle(style -> style.mode(ScrollerMode.VERTICAL)
                .verticalScrollDisplay(ScrollDisplay.NEVER)
                .horizontalScrollDisplay(ScrollDisplay.NEVER)
                .adaptiveHeight(false)
                .adaptiveWidth(false));
        verticalContainer.removeChild(verticalScroller);
        removeChild(horizontalScroller);
        viewPort.layout(layout -> layout.paddingAll(0F));
        viewPort.style(style -> style.backgroundTexture(IGuiTexture.EMPTY));
    }
}
