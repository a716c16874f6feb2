package com.cyledex.data_energistics.api.gui.host.window;

/**
 * provider 创建的一个子 UI 窗口。
 *
 * @param root 由上下文创建的窗口根容器
 */
public record HostSubUi(HostSubUiRoot root) {
}
