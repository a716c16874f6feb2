package com.cyledex.data_energistics.common.crafting.trinity.planning.algorithm.cycle.mip.radix.codec;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.math.BigInteger;

import org.ojalgo.optimisation.Variable;

/** Linear radix column equation over solver variables. */
public record TrinityRadixColumnEquation(
        Object2ObjectMap<Variable, BigInteger> terms,
        BigInteger rightHandSide) {
}
