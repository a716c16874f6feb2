/*
 * Turns a reusable status into display form. Held and spare tools become strings via
 * FormattingUtils, and phase, sessions and diagnostic are copied unchanged.
 */
package com.cyledex.data_energistics.common.crafting.trinity.status;

import com.cyledex.data_energistics.util.FormattingUtils;

public record TrinityReusableStatusView(
    TrinityReusableStatus.Phase phase,
    int sessions,
    String heldTools,
    String spareTools,
    String diagnostic
) {
    public static TrinityReusableStatusView of(TrinityReusableStatus status) {
        return new TrinityReusableStatusView(
                status.phase(), status.sessions(), FormattingUtils.format(status.heldTools()),
                FormattingUtils.format(status.spareTools()), status.diagnostic());
    }
}
