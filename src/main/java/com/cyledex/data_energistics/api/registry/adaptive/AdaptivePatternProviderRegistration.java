package com.cyledex.data_energistics.api.registry.adaptive;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import net.minecraft.resources.ResourceLocation;

/**
 * 分发引擎进入注册表所需的定义、分发入口和工具条动作。
 *
 * @param registrationId 分发引擎的注册标识符
 * @param definition 分发引擎定义
 * @param dispatch 分发入口
 * @param toolbarActions 工具条动作
 */
public record AdaptivePatternProviderRegistration(
    ResourceLocation registrationId,
    AdaptivePatternProviderDefinition definition,
    AdaptivePatternProviderDispatch dispatch,
    ObjectList<AdaptivePatternProviderToolbarAction> toolbarActions
) {

    /**
     * 创建注册对象并复制工具条列表为不可修改列表。
     */
    public AdaptivePatternProviderRegistration {
        // Copy first, then wrap, so later edits to the caller's list never reach this record and
        // the accessor's list cannot be modified.
        toolbarActions = ObjectLists.unmodifiable(new ObjectArrayList<>(toolbarActions));
    }

    /**
     * 创建分发入口始终返回 {@code false} 且没有工具条动作的注册对象。
     *
     * @param registrationId 分发引擎的注册标识符
     * @param definition 分发引擎定义
     */
    public AdaptivePatternProviderRegistration(
        ResourceLocation registrationId,
        AdaptivePatternProviderDefinition definition
    ) {
        // The dispatch lambda ignores its context and always returns false.
        this(registrationId, definition, context -> false, ObjectList.of());
    }

    /**
     * 创建没有工具条动作的注册对象。
     *
     * @param registrationId 分发引擎的注册标识符
     * @param definition 分发引擎定义
     * @param dispatch 分发入口
     */
    public AdaptivePatternProviderRegistration(
        ResourceLocation registrationId,
        AdaptivePatternProviderDefinition definition,
        AdaptivePatternProviderDispatch dispatch
    ) {
        // The empty list still passes through the canonical constructor's copy.
        this(registrationId, definition, dispatch, ObjectList.of());
    }
}
