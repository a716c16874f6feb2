package com.cyledex.data_energistics.api.registry.adaptive.client;

import com.cyledex.data_energistics.api.registry.adaptive.AdaptivePatternProviderToolbarMenu;

import java.util.function.BooleanSupplier;

/**
 * 创建工具条按钮时可用的上下文。
 *
 * @param menu 分发引擎菜单
 * @param handlingRightClick 当前是否正在处理鼠标右键
 */
public record AdaptivePatternProviderToolbarContext(
    AdaptivePatternProviderToolbarMenu menu,
    BooleanSupplier handlingRightClick
) {
}
