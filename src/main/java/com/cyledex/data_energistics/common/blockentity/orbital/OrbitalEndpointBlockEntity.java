/*
 * Base for the orbital endpoint block entities. Each one joins the AE2 grid through its main node,
 * shows a given block as that node's icon, and tells callers what kind of endpoint it is.
 * Subclasses supply the block and the kind.
 */
package com.cyledex.data_energistics.common.blockentity.orbital;

import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.cyledex.data_energistics.common.orbital.endpoint.OrbitalEndpointKind;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Shared base of the orbital strike's endpoint blocks: a grid-node host whose node shows the
 * endpoint's block, reporting which kind of endpoint it is.
 */
public abstract class OrbitalEndpointBlockEntity extends AENetworkedBlockEntity {
    protected OrbitalEndpointBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, Block block) {
        super(type, pos, state);
        // The node's icon is the block the subclass passes in, not whatever block happens to hold
        // this entity.
        getMainNode().setVisualRepresentation(block);
    }

    /**
     * Each subclass returns a fixed kind. Callers use it to tell endpoints apart without checking
     * the concrete class.
     */
    public abstract OrbitalEndpointKind endpointKind();
}
