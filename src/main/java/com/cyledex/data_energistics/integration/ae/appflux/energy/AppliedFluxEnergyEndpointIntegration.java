/*
 * Exposes an ME network's FE flux as a NeoForge energy storage for the tower. `resolve` accepts a
 * target only if it is a dedicated AE grid target, not a tower block, and a block entity whose
 * action node is online. It then wraps that grid's storage inventory, with the host as the machine
 * action source, in a `NetworkFlux` view. Every energy call on the view goes straight to the
 * network's FE flux key, so nothing is cached between calls.
 */
package com.cyledex.data_energistics.integration.ae.appflux.energy;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.MEStorage;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.blockentity.tower.energy.TowerEnergyEndpointResolverContext;
import com.cyledex.data_energistics.common.blockentity.tower.energy.registry.TowerEnergyEndpointIntegration;
import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jspecify.annotations.Nullable;

/**
 * Reaches the FE that Applied Flux keeps in an ME network as flux: on a dedicated AE grid target, the tower draws from
 * and feeds the target's network storage under the FE flux key.
 */
public final class AppliedFluxEnergyEndpointIntegration implements TowerEnergyEndpointIntegration {
    /**
     * The one key under which every call below inserts, extracts and counts, so only FE flux is
     * touched and no other energy type is.
     */
    private static final AEKey FE = FluxKey.of(EnergyType.FE);

    @Override
    public ResourceLocation id() {
        return Data_Energistics.id("appflux");
    }

    @Override
    public @Nullable IEnergyStorage resolve(TowerEnergyEndpointResolverContext context, BlockPos position, @Nullable Direction side) {
        Level level = context.level();
        // The checks run in order, and each one ends the lookup with null: no level, the tower's
        // own block, a target that is not a dedicated AE grid target, and a block entity that is
        // not an action host.
        if (level == null
                || context.isTowerBlock(position)
                || !context.isDedicatedAeGridTarget(position)
                || !(level.getBlockEntity(position) instanceof IActionHost host)) {
            return null;
        }
        IGridNode node = host.getActionableNode();
        // An absent or offline node yields null rather than a view, so the tower never works
        // against a grid it cannot reach.
        if (node == null || !node.isOnline()) {
            return null;
        }
        // A new view is built on each resolve, so it holds the grid's inventory as it stood at
        // that moment.
        return new NetworkFlux(node.getGrid().getStorageService().getInventory(), IActionSource.ofMachine(host));
    }

    private record NetworkFlux(MEStorage storage, IActionSource source) implements IEnergyStorage {
        @Override
        public int receiveEnergy(int toReceive, boolean simulate) {
            // A negative request is clamped to 0 before it goes to the network. The long the
            // network returns is cast down to the int the energy API expects.
            return (int) storage.insert(FE, Math.max(0, toReceive), Actionable.ofSimulate(simulate), source);
        }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            return (int) storage.extract(FE, Math.max(0, toExtract), Actionable.ofSimulate(simulate), source);
        }

        @Override
        public int getEnergyStored() {
            // The whole network's stacks are listed into a fresh counter, and then only the FE
            // entry is read. The count is capped at `Integer.MAX_VALUE`, so a network holding more
            // than an int can express reports the maximum.
            KeyCounter stacks = new KeyCounter();
            storage.getAvailableStacks(stacks);
            return (int) Math.min(Integer.MAX_VALUE, stacks.get(FE));
        }

        @Override
        public int getMaxEnergyStored() {
            // The network takes flux while it has room, so its capacity is the stored amount plus what it would take.
            long room = storage.insert(FE, Integer.MAX_VALUE, Actionable.SIMULATE, source);
            // The sum is taken as a long before it is capped. For example, 2,000,000,000 stored
            // plus 500,000,000 of room reports `Integer.MAX_VALUE`.
            return (int) Math.min(Integer.MAX_VALUE, getEnergyStored() + room);
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }
}
