/*
 * Immutable map of firing bounds per cycle variant. The compact constructor copies the given map
 * into a linked map before wrapping it, so the box keeps the caller's order and ignores later
 * changes to the caller's map. free builds the starting box TrinityJointCycleSearch uses for a
 * whole cycle, with every variant given the FREE bounds.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.search;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.model.TrinityFiringBounds;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectList;

/** Region of the search: firing bounds for every cycle variant. */
public record TrinityFiringBox(Object2ObjectMap<TrinityPatternVariant, TrinityFiringBounds> bounds) {
    public TrinityFiringBox {
        bounds = FastUtilCollections.immutableMap(new Object2ObjectLinkedOpenHashMap<>(bounds));
    }

    /** Every variant free to fire any non-negative number of times. */
    public static TrinityFiringBox free(ObjectList<TrinityPatternVariant> variants) {
        var bounds = new Object2ObjectLinkedOpenHashMap<TrinityPatternVariant, TrinityFiringBounds>();
        variants.forEach(variant -> bounds.put(variant, TrinityFiringBounds.FREE));
        return new TrinityFiringBox(bounds);
    }
}
