package com.cyledex.data_energistics.api.registry.adaptive;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

import net.minecraft.world.item.ItemStack;

/**
 * 分发正在执行 pattern 的快照，并暴露分发策略需要的 dispatch 上下文。
 *
 * @param providerStack 当前 provider 的物品栈
 * @param profile 当前 provider 的配置快照
 * @param patternDetails 即将执行的 AE2 pattern
 * @param inputHolder 当前可消费的输入槽位
 * @param target provider 的分发目标
 */
public record AdaptivePatternProviderDispatchContext(
    ItemStack providerStack,
    AdaptivePatternProviderProfile profile,
    IPatternDetails patternDetails,
    KeyCounter[] inputHolder,
    AdaptivePatternProviderDispatchTarget target
) {

    /**
     * 创建分发上下文。
     */
    public AdaptivePatternProviderDispatchContext {
        // 复制一份，避免策略修改到传入的物品栈。
        providerStack = providerStack.copy();
    }
}
