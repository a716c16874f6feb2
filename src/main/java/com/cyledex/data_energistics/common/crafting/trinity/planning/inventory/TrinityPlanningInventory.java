/*
 * Copies the given amounts into a linked map and answers per-key lookups, falling back to NONE for
 * absent keys.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.inventory;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

/** Stock the planner may draw on, captured once per request. Unknown keys have none. */
public record TrinityPlanningInventory(Object2ObjectMap<AEKey, TrinityAvailableAmount> amounts) {
    public TrinityPlanningInventory {
        amounts = FastUtilCollections.immutableMap(new Object2ObjectLinkedOpenHashMap<>(amounts));
    }

    /**
     * Absent keys read as limited.
     */
    public boolean unlimited(AEKey key) {
        return amounts.getOrDefault(key, TrinityAvailableAmount.NONE).unlimited();
    }

    /**
     * Absent keys read as zero, and an unlimited key still reports its stored finite part.
     */
    public BigInteger finiteAmount(AEKey key) {
        return amounts.getOrDefault(key, TrinityAvailableAmount.NONE).finite();
    }
}
