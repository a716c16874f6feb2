/*
 * Declares finite-amount network storage access: a storage structure revision counter, exact
 * availability lookups, and a transfer that moves up to a long maximum into a caller-supplied
 * target. The target exposes simulated and real insertion. The transfer reports its bookkeeping in
 * FiniteTransferResult, which the caller can check with consistent().
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

import com.cyledex.data_energistics.common.crafting.trinity.planning.inventory.TrinityAvailableAmount;

public interface FiniteNetworkStorageAccess {
    long data_energistics$storageStructureRevision();

    TrinityAvailableAmount data_energistics$exactAvailability(AEKey key, IActionSource source);

    FiniteTransferResult data_energistics$transferFinite(
        AEKey key,
        long maximumAmount,
        IActionSource source,
        FiniteTransferTarget target
    );

    interface FiniteTransferTarget {
        long simulateInsert(AEKey key, long amount);

        long insert(AEKey key, long amount);
    }

    record FiniteTransferResult(
        long transferred,
        long plannedSourceExtraction,
        long sourceExtracted,
        long targetAccepted,
        long sourceRollback,
        long sourceRollbackAccepted,
        int skippedInfiniteSources,
        boolean retrySuggested
    ) {
        /**
         * True only when every extracted unit is accounted for: planned 10, extracted 10, accepted
         * 7, rollback 3, rollback accepted 3, transferred 7 passes, but rollback accepted 2 fails.
         */
        public boolean consistent() {
            return plannedSourceExtraction == sourceExtracted
                && sourceExtracted == targetAccepted + sourceRollback
                && sourceRollback == sourceRollbackAccepted
                && transferred == targetAccepted;
        }
    }
}
