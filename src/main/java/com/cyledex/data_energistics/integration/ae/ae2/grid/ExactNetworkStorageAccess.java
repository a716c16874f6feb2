/*
 * Declares a network-level exact extraction of a BigInteger amount, with a callback that receives
 * each ExactExtractableStorage paired with a BigInteger.
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

import java.math.BigInteger;
import java.util.function.BiConsumer;

public interface ExactNetworkStorageAccess {

    BigInteger data_energistics$extractExact(
        AEKey key,
        BigInteger amount,
        IActionSource actionSource,
        BiConsumer<ExactExtractableStorage, BigInteger> consumer
    );
}
