package com.cyledex.data_energistics.api.registry.adaptive.client;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/**
 * 客户端注册分发引擎工具条按钮的入口。
 */
public interface AdaptivePatternProviderToolbarRegistry {

    /**
     * 注册一个工具条按钮。
     *
     * @param actionId 按钮对应的动作 ID
     * @param order 按钮的排序
     * @param buttonFactory 根据上下文创建按钮
     */
    void register(
        ResourceLocation actionId,
        int order,
        Function<AdaptivePatternProviderToolbarContext, AdaptivePatternProviderToolbarButton> buttonFactory
    );
}
