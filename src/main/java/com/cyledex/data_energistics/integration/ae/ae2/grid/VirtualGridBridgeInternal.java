/*
 * Extends VirtualGridBridge with registering and unregistering an incoming virtual node for a
 * terminal grid; registrations and unregistrations are expected to be paired.
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

public interface VirtualGridBridgeInternal extends VirtualGridBridge {

    void registerIncomingVirtualNode(IGrid terminalGrid, IGridNode terminalNode);

    void unregisterIncomingVirtualNode(IGrid terminalGrid, IGridNode terminalNode);
}
