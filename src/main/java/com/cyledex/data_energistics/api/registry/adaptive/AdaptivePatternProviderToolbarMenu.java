package com.cyledex.data_energistics.api.registry.adaptive;

/**
 * The adaptive pattern provider's menu, as a toolbar button factory sees it.
 */
public interface AdaptivePatternProviderToolbarMenu {
}
