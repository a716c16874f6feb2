/*
 * Holds one component's index, keys and cycle variants as built by the topology; cyclic is true
 * exactly when cycle variants exist.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.topology;

import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.graph.TrinityPatternVariant;

import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

/**
 * Keys that all depend on each other through patterns. cycleVariants are the variants that both
 * consume and produce keys of this component; a component without them is acyclic.
 */
public record TrinityStronglyConnectedComponent(
        int index,
        ObjectSet<AEKey> keys,
        ObjectList<TrinityPatternVariant> cycleVariants) {
    /**
     * A single-key component is cyclic only if some producer of that key also consumes it.
     */
    public boolean cyclic() {
        return !cycleVariants.isEmpty();
    }
}
