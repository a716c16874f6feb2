package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.radix.codec;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

/** Radix column equation over logical radix variables. */
public record TrinityRadixLogicalEquation(
        Object2ObjectMap<TrinityRadixVariable, BigInteger> terms,
        BigInteger rightHandSide) {
}
