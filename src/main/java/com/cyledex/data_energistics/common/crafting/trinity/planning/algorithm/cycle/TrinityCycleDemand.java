package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle;

import appeng.api.stacks.AEKey;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

/**
 * What a cycle must deliver: a lower bound on the net change of some keys (e.g. the requested
 * output), and a lower bound on the balance each key must keep once the cycle has run (e.g. a
 * seed that has to be returned).
 */
public record TrinityCycleDemand(
        Object2ObjectMap<AEKey, BigInteger> requiredNetChangeLowerBounds,
        Object2ObjectMap<AEKey, BigInteger> finalBalanceLowerBounds) {
}
