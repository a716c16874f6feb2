package com.cyledex.data_energistics.common.crafting.trinity.planning.graph;

import appeng.api.stacks.AEKey;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigInteger;

/**
 * A pattern before expansion: each input slot lists its accepted alternatives with their amounts.
 */
public record TrinityCraftingGraphPattern(
        TrinityPatternIdentity identity,
        ObjectList<Object2ObjectMap<AEKey, BigInteger>> inputSlots,
        Object2ObjectMap<AEKey, BigInteger> outputs) {
}
