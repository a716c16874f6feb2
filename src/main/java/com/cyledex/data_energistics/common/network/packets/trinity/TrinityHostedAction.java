/*
 * Sealed type of the client actions that TrinityHostedActionHost.perform routes to the sender's
 * open host menu; the permits list is the full set a host must handle.
 */
package com.cyledex.data_energistics.common.network.packets.trinity;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A client's action on the Trinity host its open menu shows, named by that menu's container id. */
public sealed interface TrinityHostedAction extends CustomPacketPayload
        permits TrinityHostedAutoBuildPayload, TrinityHostedPriorityPayload, TrinityHostedPatternSlotPayload,
        TrinityHostedPatternQuickMovePayload, TrinityHostedPatternMigrationPayload, TrinityRefundPatternsPayload,
        TrinityRefundRetainedItemsPayload, TrinityOpenCpuStatusPayload {
    int containerId();
}
