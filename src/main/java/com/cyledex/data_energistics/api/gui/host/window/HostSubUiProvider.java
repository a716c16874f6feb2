package com.cyledex.data_energistics.api.gui.host.window;

import com.cyledex.data_energistics.api.gui.host.protocol.HostUiKey;

/**
 * 向 host GUI 公开一个可打开的子 UI。
 */
public interface HostSubUiProvider {

    /**
     * @return 此 provider 创建的 UI 的打开键。
     */
    HostUiKey key();

    /**
     * 在给定上下文中创建一个窗口 UI。
     */
    HostSubUi create(HostSubUiContext context);
}
