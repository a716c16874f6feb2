package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.radix.codec;

/** One digit of a radix-encoded count: the count of variable variableIndex is sum(digit * radix^position). */
public record TrinityRadixVariable(int variableIndex, int position) {
}
