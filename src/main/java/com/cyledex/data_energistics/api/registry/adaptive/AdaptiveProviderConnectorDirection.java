package com.cyledex.data_energistics.api.registry.adaptive;

/**
 * 连接器的方向。
 */
public enum AdaptiveProviderConnectorDirection {

    /** 输入 */
    INPUT,
    /** 返还 */
    RETURN
}
