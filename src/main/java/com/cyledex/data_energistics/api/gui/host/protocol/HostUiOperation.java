package com.cyledex.data_energistics.api.gui.host.protocol;

/**
 * 通用子 UI 网络协议中的服务端操作类型。
 *
 * <p>{@link #networkId()} 是客户端和服务端共享的小整型编码，自 id 0 起连续编号。</p>
 */
public enum HostUiOperation {
    /**
     * Ids are shared by client and server, so keep them stable and update fromNetworkId when
     * adding constants.
     */
    OPEN(0),
    CLOSE(1);

    private final int networkId;

    HostUiOperation(int networkId) {
        this.networkId = networkId;
    }

    /**
     * @return 跨进程 UI 动作使用的编码。
     */
    public int networkId() {
        return networkId;
    }

    /**
     * 将网络 id 解码为操作类型，未知协议 id 会抛出异常。
     */
    public static HostUiOperation fromNetworkId(int networkId) {
        return switch (networkId) {
            case 0 -> OPEN;
            case 1 -> CLOSE;
            // Any id other than 0 or 1 throws instead of falling back to a default.
            default -> throw new IllegalArgumentException("Unknown host UI operation id: " + networkId);
        };
    }
}
