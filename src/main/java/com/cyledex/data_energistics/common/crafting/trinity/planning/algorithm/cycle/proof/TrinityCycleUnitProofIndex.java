package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.proof;

import it.unimi.dsi.fastutil.ints.IntSet;

/** The cyclic components proved able to produce a net unit of some key, by component index. */
public record TrinityCycleUnitProofIndex(IntSet productiveComponents) {
}
