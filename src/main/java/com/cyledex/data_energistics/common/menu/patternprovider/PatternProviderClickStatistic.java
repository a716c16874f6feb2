package com.cyledex.data_energistics.common.menu.patternprovider;

/** How often patterns of one recipe type were uploaded to the provider with this digest. */
public record PatternProviderClickStatistic(String providerDigest, long count) {
}
