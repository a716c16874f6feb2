/*
 * Declares a per-key, per-source check for whether unlimited extraction is supported.
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public interface UnlimitedExtractableStorage {

    boolean supportsUnlimitedExtraction(AEKey key, IActionSource source);
}
