/*
 * Marks a UI element as the root of a sub UI window.
 */
package com.cyledex.data_energistics.api.gui.host.window;

import com.lowdragmc.lowdraglib2.gui.ui.UIElement;

/**
 * 子 UI 窗口的根容器，由 {@link HostSubUiContext#createRoot()} 创建，host GUI 将其挂到自己的 UI 上。
 */
public final class HostSubUiRoot extends UIElement {
    /**
     * Package-private, so only code in this package, such as the coordinator's session context,
     * can create roots.
     */
    HostSubUiRoot() {
    }
}
