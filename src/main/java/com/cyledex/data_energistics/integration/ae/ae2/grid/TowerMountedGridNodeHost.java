/*
 * Declares a lookup for the grid node on a given face, which returns null when there is none.
 */
package com.cyledex.data_energistics.integration.ae.ae2.grid;

import appeng.api.networking.IGridNode;

import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

public interface TowerMountedGridNodeHost {

    @Nullable
    IGridNode dataEnergistics$mountedGridNode(Direction mountedFace);
}
