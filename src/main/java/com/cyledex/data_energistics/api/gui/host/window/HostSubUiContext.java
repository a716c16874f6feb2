package com.cyledex.data_energistics.api.gui.host.window;

import com.cyledex.data_energistics.api.gui.host.protocol.HostUiKey;

/**
 * 创建子 UI 窗口时向 provider 提供的上下文。
 */
public interface HostSubUiContext {

    /**
     * @return 当前 UI 对应的 host UI 键。
     */
    HostUiKey key();

    /**
     * @return 当前 UI session 的 generation。
     */
    long generation();

    /**
     * 为当前 provider 创建独立窗口根容器。
     */
    HostSubUiRoot createRoot();

    /**
     * 注册创建失败时的清理动作。
     */
    void onCreationRollback(Runnable task);

    /**
     * 注册 UI 关闭时的清理回调。
     */
    void onClose(Runnable task);

    /**
     * 请求 host GUI 关闭当前 UI。
     */
    boolean requestClose();

    /**
     * 请求 host GUI 将当前 UI 置于前台。
     */
    boolean requestFront();

    /**
     * @return 当前 UI 是否可以发送 server action。
     */
    boolean canSendServerAction();
}
