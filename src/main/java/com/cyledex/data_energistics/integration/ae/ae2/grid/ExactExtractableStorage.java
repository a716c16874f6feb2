/*
 * Declares storage reads, extractions and insertions that use BigInteger amounts, each taking an
 * AE2 key and action source, and with an Actionable mode for the two transfers.
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

import java.math.BigInteger;

public interface ExactExtractableStorage {

    BigInteger exactAvailable(AEKey key, IActionSource source);

    BigInteger extractExact(AEKey key, BigInteger amount, Actionable mode, IActionSource source);
    BigInteger insertExact(AEKey key, BigInteger amount, Actionable mode, IActionSource source);
}
