package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.orchestration.demand;

import java.math.BigInteger;

/** How often an acyclic variant fires, and its rank in the order the firings are scheduled. */
public record TrinityRankedPatternFiring(int rank, BigInteger firings) {
}
