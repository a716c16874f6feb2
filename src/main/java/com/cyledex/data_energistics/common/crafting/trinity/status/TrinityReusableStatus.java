/*
 * Carries one job's reusable-tool phase, session count, held and spare tool counts and a
 * diagnostic string, with Phase listing the states.
 */
package com.cyledex.data_energistics.common.crafting.trinity.status;

import java.math.BigInteger;

/**
 * State of the reusable inputs (tools a pattern needs but does not consume) of one crafting job:
 * its phase, the sessions holding tools, how many tools are held and how many are spare, and a
 * diagnostic (empty when there is nothing to report).
 */
public record TrinityReusableStatus(Phase phase, int sessions, BigInteger heldTools, BigInteger spareTools, String diagnostic) {
    public enum Phase {
        IDLE,
        BORROWING,
        HOLDING,
        RETURNING,
        BLOCKED
    }
}
