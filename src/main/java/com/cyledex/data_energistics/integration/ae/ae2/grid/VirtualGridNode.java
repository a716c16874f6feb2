/*
 * Declares virtual membership state: an optional primary grid, an active flag, a generation
 * counter, and one update method that sets grid and flag together.
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

import appeng.api.networking.IGrid;

import org.jspecify.annotations.Nullable;

public interface VirtualGridNode {

    @Nullable
    IGrid virtualPrimaryGrid();

    boolean isVirtualMemberActive();

    long virtualMembershipGeneration();

    void updateVirtualMembership(@Nullable IGrid primaryGrid, boolean memberActive);
}
