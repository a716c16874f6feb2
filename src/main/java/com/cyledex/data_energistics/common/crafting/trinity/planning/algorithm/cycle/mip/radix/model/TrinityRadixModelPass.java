/*
 * Closed set of pass descriptors for the radix optimizer. The sealed permits list allows exactly
 * five kinds, so a switch over a pass can be exhaustive. Each record kind carries values fixed by
 * others: Seed holds an external value, Firing adds a seed, and Identity adds firings, per-variant
 * counts and one variant.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.radix.model;

import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

/** Model passes of the radix optimizer. */
public sealed interface TrinityRadixModelPass
        permits TrinityRadixModelPass.External, TrinityRadixModelPass.Seed, TrinityRadixModelPass.Firing,
        TrinityRadixModelPass.Identity, TrinityRadixModelPass.Feasibility {
    /**
     * Carries no data, so a single enum constant represents it.
     */
    enum External implements TrinityRadixModelPass {
        INSTANCE
    }

    record Seed(BigInteger fixedExternal, BigInteger seedLowerBound) implements TrinityRadixModelPass {
    }

    record Firing(BigInteger fixedExternal, BigInteger fixedSeed, BigInteger firingLowerBound)
            implements TrinityRadixModelPass {
    }

    record Identity(
            BigInteger fixedExternal,
            BigInteger fixedSeed,
            BigInteger fixedFirings,
            Object2ObjectMap<TrinityPatternVariant, BigInteger> fixedCounts,
            TrinityPatternVariant variant) implements TrinityRadixModelPass {
        /**
         * Copied into a linked map, which keeps the caller's iteration order, then wrapped
         * immutably, so later edits to the passed map do not reach this pass.
         */
        public Identity {
            fixedCounts = FastUtilCollections.immutableMap(new Object2ObjectLinkedOpenHashMap<>(fixedCounts));
        }
    }

    /**
     * Also carries no data, like External.
     */
    enum Feasibility implements TrinityRadixModelPass {
        INSTANCE
    }
}
