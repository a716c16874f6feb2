package com.cyledex.data_energistics.mixin.library.neoforge.accessor;

import net.neoforged.neoforge.energy.EnergyStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessors for the energy and capacity fields of NeoForge's {@link EnergyStorage}.
 */
@Mixin(EnergyStorage.class)
public interface NeoForgeEnergyStorageAccessor {
    @Accessor("energy")
    int dataEnergistics$getEnergy();

    /**
     * This writes the field directly, bypassing receiveEnergy and extractEnergy, so nothing clamps
     * the value to the capacity.
     */
    @Accessor("energy")
    void dataEnergistics$setEnergy(int energy);

    @Accessor("capacity")
    int dataEnergistics$getCapacity();
}
