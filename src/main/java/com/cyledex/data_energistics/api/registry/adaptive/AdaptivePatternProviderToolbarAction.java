package com.cyledex.data_energistics.api.registry.adaptive;

import net.minecraft.resources.ResourceLocation;

/**
 * 分发引擎提供的工具条动作。
 *
 * @param actionId 动作 ID
 */
public record AdaptivePatternProviderToolbarAction(ResourceLocation actionId) {
}
