/*
 * Builds a plan from a snapshot in three passes. It sums the stored energy and capacity of the
 * balanced endpoints, works out what each balanced endpoint should give or take and lets the
 * buffers cover the imbalance, then hands out the matched total to sources and sinks. It reads
 * only the snapshot and keeps no state.
 */
package com.cyledex.data_energistics.common.blockentity.tower.equalization;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.math.BigInteger;

/**
 * Levels the balanced endpoints to one fill ratio: each is aimed at its share of their stored energy by capacity
 * (rounded down). What the balanced endpoints cannot place between themselves, because one gives or takes less than it
 * should, goes to or comes from the buffers, in snapshot order.
 */
public final class FillRatioTowerEnergyEqualizer implements TowerEnergyEqualizer {
    public static final FillRatioTowerEnergyEqualizer INSTANCE = new FillRatioTowerEnergyEqualizer();

    private FillRatioTowerEnergyEqualizer() {
    }

    @Override
    public TowerEnergyEqualizationPlan plan(TowerEnergyEqualizationSnapshot snapshot) {
        // BigInteger, because a capacity times the total stored can exceed a long.
        BigInteger totalStored = BigInteger.ZERO;
        BigInteger totalCapacity = BigInteger.ZERO;
        for (TowerEnergyEndpointSnapshot endpoint : snapshot.endpoints()) {
            if (endpoint.role() == TowerEnergyEndpointRole.BALANCED) {
                totalStored = totalStored.add(BigInteger.valueOf(endpoint.stored()));
                totalCapacity = totalCapacity.add(BigInteger.valueOf(endpoint.capacity()));
            }
        }
        ObjectList<TowerEnergyEndpointSnapshot> givers = new ObjectArrayList<>();
        ObjectList<TowerEnergyEndpointSnapshot> takers = new ObjectArrayList<>();
        long[] give = new long[snapshot.endpoints().size()];
        long[] take = new long[give.length];
        long supply = 0L;
        long demand = 0L;
        for (int i = 0; i < give.length; i++) {
            TowerEnergyEndpointSnapshot endpoint = snapshot.endpoints().get(i);
            // Buffers are handled in the next pass; with zero total capacity there is no ratio, so
            // balanced endpoints get nothing to move.
            if (endpoint.role() != TowerEnergyEndpointRole.BALANCED || totalCapacity.signum() == 0) {
                continue;
            }
            // Rounded down, and never above capacity because total stored never exceeds total
            // capacity, so longValueExact holds. Example: capacities 100 and 100 holding 80 and 0
            // give targets of 40 each; A gives up to 40 and B takes up to 40, each limited by its
            // extractable or receivable amount.
            long target = BigInteger.valueOf(endpoint.capacity()).multiply(totalStored).divide(totalCapacity).longValueExact();
            give[i] = Math.min(Math.max(0L, endpoint.stored() - target), endpoint.extractable());
            take[i] = Math.min(Math.max(0L, target - endpoint.stored()), endpoint.receivable());
            // addExact throws rather than wrap if a sum passes Long.MAX_VALUE.
            supply = Math.addExact(supply, give[i]);
            demand = Math.addExact(demand, take[i]);
        }
        // The buffers make up the difference, each as far as it can.
        for (int i = 0; i < give.length; i++) {
            TowerEnergyEndpointSnapshot endpoint = snapshot.endpoints().get(i);
            if (endpoint.role() != TowerEnergyEndpointRole.BUFFER) {
                continue;
            }
            // With A giving 40 but B taking only 30, supply 40 exceeds demand 30, so the first
            // buffer takes up to 10.
            if (supply > demand) {
                take[i] = Math.min(supply - demand, endpoint.receivable());
                demand += take[i];
            } else if (demand > supply) {
                give[i] = Math.min(demand - supply, endpoint.extractable());
                supply += give[i];
            }
        }
        // Only the matched amount moves; surplus or demand that the buffers could not cover is
        // dropped.
        long total = Math.min(supply, demand);
        if (total == 0L) {
            return TowerEnergyEqualizationPlan.EMPTY;
        }
        ObjectList<TowerEnergySourceAllocation> sources = new ObjectArrayList<>();
        ObjectList<TowerEnergySinkAllocation> sinks = new ObjectArrayList<>();
        long toGive = total;
        long toTake = total;
        // Allocations are cut from the front: early endpoints get their full share and later ones
        // what remains of total, so sources and sinks each sum to exactly total, as the plan's
        // constructor requires.
        for (int i = 0; i < give.length; i++) {
            TowerEnergyEndpointId id = snapshot.endpoints().get(i).endpoint();
            long given = Math.min(give[i], toGive);
            if (given > 0L) {
                sources.add(new TowerEnergySourceAllocation(id, given));
                toGive -= given;
            }
            long taken = Math.min(take[i], toTake);
            if (taken > 0L) {
                sinks.add(new TowerEnergySinkAllocation(id, taken));
                toTake -= taken;
            }
        }
        return new TowerEnergyEqualizationPlan(sources, sinks);
    }
}
