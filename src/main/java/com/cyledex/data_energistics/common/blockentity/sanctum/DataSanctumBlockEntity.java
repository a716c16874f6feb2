/*
 * The core block entity of the data sanctum. It joins the AE2 grid through its main node, and the
 * network port's host hands that same node out on every side. A Forge Energy buffer of fixed
 * capacity is offered on every side and marks the block changed whenever energy really moves. A
 * generic return inventory waits for the network to take what comes back. Both the energy level
 * and the return inventory are saved with the block.
 */
package com.cyledex.data_energistics.common.blockentity.sanctum;

import appeng.api.networking.IInWorldGridNodeHost;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.helpers.externalstorage.GenericStackInv;

import com.cyledex.data_energistics.common.block.sanctum.DataSanctumBlock;
import com.cyledex.data_energistics.common.data.DEBlockEntities;
import com.cyledex.data_energistics.common.data.DEBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jspecify.annotations.Nullable;

/**
 * The data sanctum's core: its grid node (reached through the network port part), its Forge Energy buffer, and the
 * return inventory where what comes back from the sanctum waits for the network to take it.
 */
public class DataSanctumBlockEntity extends AENetworkedBlockEntity {
    /**
     * Holds 1,000,000 FE. EnergyStorage built from one capacity also uses that number as its
     * per-call receive and extract limit.
     */
    public static final int ENERGY_CAPACITY = 1_000_000;
    public static final int RETURN_SLOTS = 27;
    /**
     * Only real transfers that moved energy mark the block changed. Simulated calls and calls that
     * move zero are left alone, so the saved level stays current without extra saves.
     */
    private final EnergyStorage energy = new EnergyStorage(ENERGY_CAPACITY) {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            int received = super.receiveEnergy(toReceive, simulate);
            if (received > 0 && !simulate) setChanged();
            return received;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            int extracted = super.extractEnergy(toExtract, simulate);
            if (extracted > 0 && !simulate) setChanged();
            return extracted;
        }
    };
    /**
     * Has 27 generic slots. They are saved under the "return" child tag.
     */
    private final GenericStackInv returnInventory = new GenericStackInv(RETURN_SLOTS);

    public DataSanctumBlockEntity(BlockPos pos, BlockState state) {
        super(DEBlockEntities.DATA_SANCTUM_BLOCK_ENTITY.get(), pos, state);
        getMainNode().setVisualRepresentation(DEBlocks.DATA_SANCTUM.get());
    }

    /** Whether the state is the sanctum's network port, the part that offers the grid node. */
    public static boolean isNetworkPortPart(BlockState state) {
        // The block is checked first, so getValue is never called on a state that lacks the PORT
        // property.
        return state.getBlock() instanceof DataSanctumBlock && state.getValue(DataSanctumBlock.PORT);
    }

    /** A grid-node host for the port: every side reaches this core's node. */
    public IInWorldGridNodeHost createNetworkPortHost() {
        // The side is ignored. The node may be null if the core's node hasn't been created yet.
        return side -> getMainNode().getNode();
    }

    /** The one energy buffer, on every side. */
    public IEnergyStorage getEnergyStorage(@Nullable Direction side) {
        // The side is ignored. Every side gets the same buffer.
        return energy;
    }

    public GenericStackInv getReturnInventory() {
        return returnInventory;
    }

    @Override
    public void loadTag(CompoundTag data, HolderLookup.Provider registries) {
        super.loadTag(data, registries);
        // The saved level is restored by receiving it into the buffer, capped at capacity. A
        // missing key reads as 0.
        energy.receiveEnergy(data.getInt("energy"), false);
        returnInventory.readFromChildTag(data, "return", registries);
    }

    @Override
    public void saveAdditional(CompoundTag data, HolderLookup.Provider registries) {
        super.saveAdditional(data, registries);
        data.putInt("energy", energy.getEnergyStored());
        returnInventory.writeToChildTag(data, "return", registries);
    }
}
