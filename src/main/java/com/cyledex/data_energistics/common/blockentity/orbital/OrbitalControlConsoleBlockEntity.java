/*
 * The control console endpoint. It hands its registered block entity type and console block to the
 * shared orbital endpoint base, and reports itself as the control-console endpoint kind.
 */
package com.cyledex.data_energistics.common.blockentity.orbital;

import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;
import com.cyledex.data_energistics.common.orbital.endpoint.OrbitalEndpointKind;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class OrbitalControlConsoleBlockEntity extends OrbitalEndpointBlockEntity {
    public OrbitalControlConsoleBlockEntity(final BlockPos pos, final BlockState state) {
        super(DEBlockEntities.ORBITAL_CONTROL_CONSOLE_BLOCK_ENTITY.get(), pos, state,
                DEBlocks.ORBITAL_CONTROL_CONSOLE.get());
    }

    @Override
    public OrbitalEndpointKind endpointKind() {
        // A constant, so every console instance reports the same kind whatever its state.
        return OrbitalEndpointKind.CONTROL_CONSOLE;
    }
}
