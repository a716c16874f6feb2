/*
 * Holds one firing's per-key input and output amounts and gives the net change per key.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.graph;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

/**
 * One concrete way to fire a pattern: a fixed amount per input key consumed and per output key
 * produced. A pattern with alternative inputs expands into several variants.
 */
public record TrinityPatternVariant(
        TrinityPatternIdentity identity,
        int variantIndex,
        Object2ObjectMap<AEKey, BigInteger> inputs,
        Object2ObjectMap<AEKey, BigInteger> outputs) {
    public TrinityPatternVariant {
        // Copies into new linked maps, keeping the caller's order and cutting the variant off from
        // later changes to the passed maps.
        inputs = FastUtilCollections.immutableMap(new Object2ObjectLinkedOpenHashMap<>(inputs));
        outputs = FastUtilCollections.immutableMap(new Object2ObjectLinkedOpenHashMap<>(outputs));
    }

    /** Produced minus consumed per firing. */
    public BigInteger net(AEKey key) {
        // Absent sides count as zero: 3 out and 2 in gives 1, and a key on neither side gives 0.
        return outputs.getOrDefault(key, BigInteger.ZERO).subtract(inputs.getOrDefault(key, BigInteger.ZERO));
    }
}
