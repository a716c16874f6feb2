/*
 * Lets the tower's energy code reach a Modern Industrialization block. resolve refuses tower
 * blocks and targets that don't allow FE, looks up the block's sided EU storage and wraps it, so
 * FE calls pass straight through as EU with no conversion factor. The wrapper holds no state of
 * its own; every call reads or moves the energy of the wrapped storage.
 */
package com.cyledex.data_energistics.integration.technology.modernindustrialization.energy;

import aztech.modern_industrialization.api.energy.EnergyApi;
import aztech.modern_industrialization.api.energy.MIEnergyStorage;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyEndpointResolverContext;
import com.cyledex.data_energistics.common.blockentity.tower.energy.registry.TowerEnergyEndpointIntegration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jspecify.annotations.Nullable;

/**
 * Reaches a Modern Industrialization block's EU through its sided energy storage, one EU for one FE.
 */
public final class MIEUIntegration implements TowerEnergyEndpointIntegration {
    @Override
    public ResourceLocation id() {
        return Data_Energistics.id("modern_industrialization");
    }

    @Override
    public @Nullable IEnergyStorage resolve(TowerEnergyEndpointResolverContext context, BlockPos position, @Nullable Direction side) {
        Level level = context.level();
        // A missing level, one of the tower's own blocks or a target that refuses FE all yield
        // null before any capability is asked for.
        if (level == null || context.isTowerBlock(position) || !context.targetAllowsFe(position)) {
            return null;
        }
        // The side passed in, null included, is handed to the capability lookup unchanged.
        MIEnergyStorage storage = level.getCapability(EnergyApi.SIDED, position, side);
        return storage == null ? null : new EuAsFe(storage);
    }

    private record EuAsFe(MIEnergyStorage storage) implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // A negative request is raised to zero, and a storage that can't receive reports
            // nothing moved without being called at all.
            return storage.canReceive() ? (int) storage.receive(Math.max(0, toReceive), simulate) : 0;
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            return storage.canExtract() ? (int) storage.extract(Math.max(0, toExtract), simulate) : 0;
        }

        @Override
        public int getEnergyStored() {
            // EU is held as a long, so a storage holding 5,000,000,000 EU reports 2,147,483,647
            // here.
            return (int) Math.min(Integer.MAX_VALUE, storage.getAmount());
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, storage.getCapacity());
        }

        @Override
        public boolean canExtract() {
            return storage.canExtract();
        }

        @Override
        public boolean canReceive() {
            return storage.canReceive();
        }
    }
}
