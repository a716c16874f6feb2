/*
 * Holds an immutable snapshot of a planned job's cycles for display. Both the outer list and each
 * cycle's key list are copied on construction.
 */
package com.cyledex.data_energistics.common.menu.crafting.projection.cycle.model;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.plan.TrinityPlanQuality;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigInteger;

/**
 * The cycles of a planned job as the craft confirm screen lists them: per cycle its ordinal, the
 * keys it runs through, how often its patterns fire in total, and how far its choice is proved.
 */
public record TrinityCraftingCycleSummary(ObjectList<Cycle> cycles) {
    public TrinityCraftingCycleSummary {
        // Copies into a fresh list first, so later changes to the caller's list don't reach the
        // summary.
        cycles = FastUtilCollections.immutableList(new ObjectArrayList<>(cycles));
    }

    public record Cycle(int ordinal, ObjectList<AEKey> keys, BigInteger firings, TrinityPlanQuality quality) {
        public Cycle {
            // Copied the same way for each cycle's keys.
            keys = FastUtilCollections.immutableList(new ObjectArrayList<>(keys));
        }
    }
}
