/*
 * Works out which pattern variants in a topology must be ruled out because some input can never be
 * obtained. It collects the variants from the by-output index, counts producers per output key,
 * and indexes consumers by input key. It then seeds a worklist with topology keys that have
 * neither a producer nor a positive or unlimited inventory amount. Each unavailable key excludes
 * its consumers, and excluding a variant lowers the producer counts of its outputs, so a key whose
 * last producer is excluded is appended and processed in turn.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration.demand.availability;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.TrinityPlanningControl;
import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology.TrinityCraftingTopology;
import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;
import com.cyledex.data_energistics.common.crafting.trinity.planning.inventory.TrinityPlanningInventory;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectLists;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

/**
 * Finds pattern variants that depend, directly or transitively, on resources with
 * neither a remaining producer nor an inventory source.
 */
public final class TrinityUnavailableProducers {
    /**
     * Static utility class; it has no instances.
     */
    private TrinityUnavailableProducers() {
    }

    /**
     * Returns an immutable set of excluded variants. If control stops the run while variants are
     * being collected or indexed, the result is empty; if it stops during propagation, the result
     * holds the exclusions found so far, which may be partial.
     */
    public static ObjectSet<TrinityPatternVariant> find(
            TrinityCraftingTopology topology,
            TrinityPlanningInventory inventory,
            TrinityPlanningControl control) {
        // A variant with several outputs is listed under several keys, and this set keeps one copy
        // of it so its producer counts are added only once.
        var variants = new ObjectOpenHashSet<TrinityPatternVariant>();
        var remainingProducers = new Object2IntOpenHashMap<AEKey>();
        for (var entry : topology.variantsByOutputKey().entrySet()) {
            if (control.cancellationRequested() || control.deadlineExceeded()) {
                return ObjectSets.emptySet();
            }
            variants.addAll(entry.getValue());
        }

        var consumers = new Object2ObjectOpenHashMap<AEKey, ObjectList<TrinityPatternVariant>>();
        for (var variant : variants) {
            if (control.cancellationRequested() || control.deadlineExceeded()) {
                return ObjectSets.emptySet();
            }
            // Builds an inverted index from each input key to the variants that consume it.
            for (var key : variant.inputs().keySet()) {
                consumers.computeIfAbsent(key, ignored -> new ObjectArrayList<>()).add(variant);
            }
            // A variant counts once for each distinct output key it produces.
            for (var key : variant.outputs().keySet()) {
                remainingProducers.addTo(key, 1);
            }
        }

        // Worklist of keys that can't be obtained; propagation appends to it.
        var unavailable = new ObjectArrayList<AEKey>();
        for (var key : topology.componentByKey().keySet()) {
            // getInt returns 0 for keys that no variant outputs, so such keys qualify unless
            // inventory covers them.
            if (remainingProducers.getInt(key) == 0 && hasNoInventorySource(inventory, key)) {
                unavailable.add(key);
            }
        }

        var excluded = new ObjectOpenHashSet<TrinityPatternVariant>();
        // The index-based loop also visits keys appended inside the body, so transitive
        // unavailability is reached without a second pass.
        for (int index = 0; index < unavailable.size()
                && !control.cancellationRequested()
                && !control.deadlineExceeded(); index++) {
            var dependent = consumers.getOrDefault(unavailable.get(index), ObjectLists.emptyList());
            for (var variant : dependent) {
                if (control.cancellationRequested() || control.deadlineExceeded()) {
                    return FastUtilCollections.immutableSet(excluded);
                }
                // Skips a variant already excluded through another unavailable input, so its
                // outputs aren't decremented twice.
                if (!excluded.add(variant)) {
                    continue;
                }
                for (var key : variant.outputs().keySet()) {
                    // addTo returns the count before the change. For example, if X is made only by
                    // A, its count starts at 1; excluding A returns 1 and leaves 0, so X joins the
                    // worklist unless inventory holds it.
                    int previous = remainingProducers.addTo(key, -1);
                    // The last producer of this output was just excluded
                    if (previous == 1 && hasNoInventorySource(inventory, key)) {
                        unavailable.add(key);
                    }
                }
            }
        }
        return FastUtilCollections.immutableSet(excluded);
    }

    private static boolean hasNoInventorySource(TrinityPlanningInventory inventory, AEKey key) {
        // A key counts as coming from inventory when it is unlimited or when its finite amount is
        // above zero; a finite amount of zero or below counts as absent.
        return !inventory.unlimited(key) && inventory.finiteAmount(key).signum() <= 0;
    }
}
