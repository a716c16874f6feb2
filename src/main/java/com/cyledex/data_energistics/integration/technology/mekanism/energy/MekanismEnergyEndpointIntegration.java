/*
 * Exposes a Mekanism block's strict energy handler as a NeoForge FE storage for the tower.
 * `resolve` looks up the handler on the given side of a target that is not a tower block and that
 * allows FE, then wraps it. The wrapper works in whole steps: every transfer is rounded down to a
 * multiple of 2 FE, which is 5 J. It simulates first and then executes exactly the amount the
 * simulation proved possible.
 */
package com.cyledex.data_energistics.integration.technology.mekanism.energy;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyEndpointResolverContext;
import com.cyledex.data_energistics.common.blockentity.tower.energy.registry.TowerEnergyEndpointIntegration;

import mekanism.api.Action;
import mekanism.api.energy.IStrictEnergyHandler;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jspecify.annotations.Nullable;

/**
 * Reaches a Mekanism block's joules through its strict energy handler, as FE at Mekanism's rate of 2.5 J per FE.
 * Energy moves in whole steps of 2 FE (5 J), so no fraction of a joule is lost in the conversion.
 */
public final class MekanismEnergyEndpointIntegration implements TowerEnergyEndpointIntegration {
    /**
     * 2 FE equals 5 J, the smallest pair of whole numbers at this rate.
     */
    private static final long FE_PER_STEP = 2L;
    private static final long JOULES_PER_STEP = 5L;

    @Override
    public ResourceLocation id() {
        return Data_Energistics.id("mekanism");
    }

    @Override
    public @Nullable IEnergyStorage resolve(TowerEnergyEndpointResolverContext context, BlockPos position, @Nullable Direction side) {
        Level level = context.level();
        // A missing level, the tower itself, or a target that does not allow FE all give null
        // before any capability lookup.
        if (level == null || context.isTowerBlock(position) || !context.targetAllowsFe(position)) {
            return null;
        }
        // Queried on the side the caller gives. No handler on that side gives null.
        IStrictEnergyHandler handler = level.getCapability(Capabilities.STRICT_ENERGY.block(), position, side);
        return handler == null ? null : new JoulesAsFe(handler);
    }

    private record JoulesAsFe(IStrictEnergyHandler handler) implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // The offer is rounded down to whole steps. 7 FE makes 3 steps, 15 J. Mekanism returns
            // what it could not take, so a remainder of 3 leaves 12 J, which is 2 whole steps.
            // That executes 10 J and reports 4 FE.
            long offered = Math.max(0, toReceive) / FE_PER_STEP * JOULES_PER_STEP;
            long steps = (offered - handler.insertEnergy(offered, Action.SIMULATE)) / JOULES_PER_STEP;
            if (!simulate && steps > 0) {
                handler.insertEnergy(steps * JOULES_PER_STEP, Action.EXECUTE);
            }
            // At most `toReceive`, since steps were rounded down, so the cast fits an int.
            return (int) (steps * FE_PER_STEP);
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // The request is rounded down the same way. 9 FE asks for 20 J. A simulated 13 J
            // becomes 2 steps, which executes 10 J and reports 4 FE.
            long wanted = Math.max(0, toExtract) / FE_PER_STEP * JOULES_PER_STEP;
            long steps = handler.extractEnergy(wanted, Action.SIMULATE) / JOULES_PER_STEP;
            if (!simulate && steps > 0) {
                handler.extractEnergy(steps * JOULES_PER_STEP, Action.EXECUTE);
            }
            return (int) (steps * FE_PER_STEP);
        }

        @Override
        public int getEnergyStored() {
            long joules = 0;
            for (int container = 0; container < handler.getEnergyContainerCount(); container++) {
                // Totals every energy container as a long, so many large containers cannot
                // overflow an int midway.
                joules += handler.getEnergy(container);
            }
            return asFe(joules);
        }

        @Override
        public int getMaxEnergyStored() {
            long joules = 0;
            for (int container = 0; container < handler.getEnergyContainerCount(); container++) {
                // Totals the capacity of every container the same way.
                joules += handler.getMaxEnergy(container);
            }
            return asFe(joules);
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }

        private static int asFe(long joules) {
            // Rounds down to whole steps before converting. 12 J gives 2 steps, 4 FE. Larger
            // totals are capped at `Integer.MAX_VALUE`.
            return (int) Math.min(Integer.MAX_VALUE, joules / JOULES_PER_STEP * FE_PER_STEP);
        }
    }
}
