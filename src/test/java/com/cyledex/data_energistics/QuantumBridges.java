package com.cyledex.data_energistics;

import appeng.api.features.Locatables;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

import net.minecraft.server.level.ServerLevel;

/** A quantum network bridge on a frequency, whose online node is on the given grid: what a carried singularity links to. */
public final class QuantumBridges {
    private QuantumBridges() {
    }

    public static void register(ServerLevel level, long frequency, IGrid grid) {
        IGridNode node = new IGridNode() {
            @Override
            public IGrid getGrid() {
                return grid;
            }

            @Override
            public boolean isOnline() {
                return true;
            }

            @Override
            public int getOwningPlayerId() {
                return -1;
            }
        };
        Locatables.quantumNetworkBridges().register(level, frequency, () -> node);
    }
}
