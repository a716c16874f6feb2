/*
 * A record whose compact constructor freezes the lists and checks their balance, so every plan
 * moves into sinks exactly what it takes from sources.
 */
package com.cyledex.data_energistics.common.blockentity.tower.equalization;

import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;

/**
 * What to take from which endpoint and give to which; the sources give exactly what the sinks take.
 */
public record TowerEnergyEqualizationPlan(
        ObjectList<TowerEnergySourceAllocation> sources,
        ObjectList<TowerEnergySinkAllocation> sinks
) {
    /**
     * No sources and no sinks, so totalFe is 0 and the tower skips execution.
     */
    public static final TowerEnergyEqualizationPlan EMPTY = new TowerEnergyEqualizationPlan(ObjectList.of(), ObjectList.of());

    public TowerEnergyEqualizationPlan {
        // Copied into immutable lists, so the sums checked below cannot change afterwards.
        sources = new ObjectImmutableList<>(sources);
        sinks = new ObjectImmutableList<>(sinks);
        long given = 0L;
        for (TowerEnergySourceAllocation source : sources) {
            // addExact throws ArithmeticException instead of wrapping when the amounts overflow.
            given = Math.addExact(given, source.amount());
        }
        long taken = 0L;
        for (TowerEnergySinkAllocation sink : sinks) {
            taken = Math.addExact(taken, sink.amount());
        }
        if (given != taken) {
            throw new IllegalArgumentException("Tower equalization plan gives " + given + " FE but places " + taken);
        }
    }

    public long totalFe() {
        // Plain addition is enough here: the constructor already summed these amounts with
        // addExact.
        long total = 0L;
        for (TowerEnergySourceAllocation source : sources) {
            total += source.amount();
        }
        return total;
    }
}
