/*
 * Pairs a finite amount with an unlimited flag; NONE, zero and limited, stands for keys absent
 * from an inventory.
 */
package com.cyledex.data_energistics.common.crafting.trinity.planning.inventory;

import java.math.BigInteger;

/** Exact stock of one key: a finite amount, or unlimited (e.g. an infinite source cell). */
public record TrinityAvailableAmount(BigInteger finite, boolean unlimited) {
    public static final TrinityAvailableAmount NONE = new TrinityAvailableAmount(BigInteger.ZERO, false);
}
