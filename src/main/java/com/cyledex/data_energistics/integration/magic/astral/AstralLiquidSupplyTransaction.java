/*
 * Fills the chalices near an altar with a given fluid and reports what each one took. It first
 * collects every loaded chalice within 8 blocks on each axis of the altar, then sorts them nearest
 * first, with ties broken by packed position so the order is stable. Filling goes down that list,
 * each chalice taking as much as it accepts, and stops once the whole amount is placed. The caller
 * receives one deposit for each chalice that took a positive amount.
 */
package com.cyledex.data_energistics.integration.magic.astral;

import hellfirepvp.astralsorcery.common.tile.TileChalice;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Pours a fluid into the Astral Sorcery chalices around an altar, from which the altar draws its liquid: the
 * nearest loaded chalice first, each taking what it can, and says where how much went.
 */
public final class AstralLiquidSupplyTransaction {
    /** How far (in blocks, on each axis) from the altar a chalice may stand. */
    private static final int RANGE = 8;

    /**
     * Fills for real (EXECUTE), with no simulation pass. Any amount no chalice takes is simply
     * left out of the deposits. For example, 1500 mB with a nearest chalice that takes 1000 and a
     * next one that takes 500 gives [(first, 1000), (second, 500)].
     */
    public ObjectList<ChaliceDeposit> depositToChalices(ServerLevel level, BlockPos altar, FluidStack fluid) {
        ObjectList<BlockPos> chalices = new ObjectArrayList<>();
        // The scanned cube is 17 blocks on each side, 4913 positions, centred on the altar.
        for (BlockPos at : BlockPos.betweenClosed(altar.offset(-RANGE, -RANGE, -RANGE), altar.offset(RANGE, RANGE, RANGE))) {
            // Unloaded places are skipped rather than loaded.
            if (level.isLoaded(at) && level.getBlockEntity(at) instanceof TileChalice) {
                // `betweenClosed` reuses one mutable position for the whole walk, so each position
                // is copied before it is kept.
                chalices.add(at.immutable());
            }
        }
        // Ties on distance are broken by packed position, so chalices at the same distance are
        // always filled in the same order.
        chalices.sort(Comparator.<BlockPos>comparingDouble(at -> at.distSqr(altar)).thenComparingLong(BlockPos::asLong));

        ObjectList<ChaliceDeposit> deposits = new ObjectArrayList<>();
        int remaining = fluid.getAmount();
        for (BlockPos at : chalices) {
            if (remaining <= 0) {
                break;
            }
            // The cast holds because this position held a chalice during the scan earlier in the
            // same call.
            TileChalice chalice = (TileChalice) level.getBlockEntity(at);
            // Each chalice is offered only what is still left, as a copy, so the caller's stack is
            // never changed.
            int filled = chalice.getTankView().fill(fluid.copyWithAmount(remaining), IFluidHandler.FluidAction.EXECUTE);
            if (filled > 0) {
                deposits.add(new ChaliceDeposit(at.asLong(), filled));
                remaining -= filled;
            }
        }
        // Empty if there are no chalices in range, or if none of them took anything.
        return deposits;
    }

    /** A chalice's packed position and the amount poured into it. */
    public record ChaliceDeposit(long position, int amount) {
    }
}
