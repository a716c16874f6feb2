/*
 * Builds, for each key in the caller's order, a sparse list of the non-zero net changes per firing
 * of each variant, and answers lookups by key. Keys whose net change is zero for every variant are
 * left out, and looking them up yields an empty list.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.template;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.math.BigInteger;

/**
 * Net change per firing of each variant on each key, the rows of the cycle's balance model.
 * Keys no variant changes have no row.
 */
public final class TrinityMipCoefficientTemplate {
    private final Object2ObjectMap<AEKey, ObjectList<Coefficient>> rows;

    private TrinityMipCoefficientTemplate(Object2ObjectMap<AEKey, ObjectList<Coefficient>> rows) {
        this.rows = rows;
    }

    /** Variant indices refer to positions in variants; the keys' order is the rows' order. */
    public static TrinityMipCoefficientTemplate create(ObjectList<TrinityPatternVariant> variants, ObjectList<AEKey> keys) {
        var rows = new Object2ObjectLinkedOpenHashMap<AEKey, ObjectList<Coefficient>>();
        for (var key : keys) {
            var row = new ObjectArrayList<Coefficient>();
            for (int index = 0; index < variants.size(); index++) {
                // A variant consuming 2 and producing 3 of a key gives 1. One consuming 1 and
                // producing 1, such as a catalyst, gives 0 and is skipped.
                var value = variants.get(index).net(key);
                if (value.signum() != 0) {
                    row.add(new Coefficient(index, value));
                }
            }
            // Keeping all-zero rows out makes touchedKeys exactly the keys some variant changes.
            if (!row.isEmpty()) {
                rows.put(key, FastUtilCollections.immutableList(row));
            }
        }
        return new TrinityMipCoefficientTemplate(FastUtilCollections.immutableMap(rows));
    }

    public ObjectSet<AEKey> touchedKeys() {
        return rows.keySet();
    }

    /**
     * Returns an empty list instead of null for untouched or unknown keys.
     */
    public ObjectList<Coefficient> coefficients(AEKey key) {
        return rows.getOrDefault(key, ObjectLists.emptyList());
    }

    public record Coefficient(int variantIndex, BigInteger value) {
    }
}
