/*
 * Holds which of a research node's conditions a player has met and which cannot be checked at all,
 * and tests a node against the met set.
 */
package com.cyledex.data_energistics.common.research.condition;

import com.cyledex.data_energistics.api.research.ResearchCondition;
import com.cyledex.data_energistics.api.research.ResearchNode;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;
import it.unimi.dsi.fastutil.objects.ObjectSets;

/**
 * Immutable result of checking one node's conditions.
 */
public record ResearchConditionEvaluation(ObjectSet<ResearchCondition> satisfied,
                                          ObjectSet<ResearchCondition> unavailable) {
    /**
     * Both sets are empty, and the compact constructor still wraps them as unmodifiable copies.
     */
    public static final ResearchConditionEvaluation EMPTY =
            new ResearchConditionEvaluation(ObjectSets.emptySet(), ObjectSets.emptySet());

    public ResearchConditionEvaluation {
        // Copies each set before wrapping it, so later changes to the caller's sets never reach
        // this record.
        satisfied = ObjectSets.unmodifiable(new ObjectOpenHashSet<>(satisfied));
        unavailable = ObjectSets.unmodifiable(new ObjectOpenHashSet<>(unavailable));
        // Rejects overlap: satisfied {A} with unavailable {A, B} throws IllegalArgumentException.
        for (var condition : satisfied) {
            if (unavailable.contains(condition)) {
                throw new IllegalArgumentException(
                        "A research condition cannot be both satisfied and unavailable");
            }
        }
    }

    /**
     * Passes only the satisfied set, so whether unavailable conditions block the node is decided
     * by ResearchNode.conditionsSatisfied.
     */
    public boolean satisfies(ResearchNode node) {
        return node.conditionsSatisfied(satisfied);
    }
}
