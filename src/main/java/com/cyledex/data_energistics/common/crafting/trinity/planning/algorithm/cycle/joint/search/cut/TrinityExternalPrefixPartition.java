/*
 * Value record that splits one external prefix into at most one firing box within the cap, plus a
 * list of boxes above it. The compact constructor rejects nulls, stores the list in immutable form
 * and rejects a partition that has neither part.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.search.cut;

import com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.joint.search.TrinityFiringBox;
import com.cyledex.data_energistics.util.FastUtilCollections;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Objects;
import java.util.Optional;

/** Complete partition of one external prefix into an optional box within the cap and the boxes above it. */
public record TrinityExternalPrefixPartition(
        Optional<TrinityFiringBox> withinCap,
        ObjectList<TrinityFiringBox> aboveCap) {
    /**
     * These checks run before the fields are assigned, so no instance can hold a null part or a
     * null list element.
     */
    public TrinityExternalPrefixPartition {
        if (withinCap == null || aboveCap == null || aboveCap.stream().anyMatch(Objects::isNull)) {
            throw new IllegalArgumentException("A Trinity external-prefix partition must be complete");
        }
        // The record keeps the result of FastUtilCollections.immutableList rather than the
        // caller's list.
        aboveCap = FastUtilCollections.immutableList(aboveCap);
        // This check runs after the conversion, so every partition holds at least one box.
        if (withinCap.isEmpty() && aboveCap.isEmpty()) {
            throw new IllegalArgumentException("A Trinity external-prefix partition cannot be empty");
        }
    }
}
