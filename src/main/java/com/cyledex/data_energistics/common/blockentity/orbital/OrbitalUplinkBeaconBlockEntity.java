/*
 * The uplink beacon endpoint. It hands its registered block entity type and beacon block to the
 * shared orbital endpoint base, and reports itself as the uplink-beacon endpoint kind.
 */
package com.cyledex.data_energistics.common.blockentity.orbital;

import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.orbital.endpoint.OrbitalEndpointKind;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class OrbitalUplinkBeaconBlockEntity extends OrbitalEndpointBlockEntity {
    public OrbitalUplinkBeaconBlockEntity(final BlockPos pos, final BlockState state) {
        super(DEBlockEntities.ORBITAL_UPLINK_BEACON_BLOCK_ENTITY.get(), pos, state,
                DEBlocks.ORBITAL_UPLINK_BEACON.get());
    }

    @Override
    public OrbitalEndpointKind endpointKind() {
        // A constant, so every beacon instance reports the same kind whatever its state.
        return OrbitalEndpointKind.UPLINK_BEACON;
    }
}
