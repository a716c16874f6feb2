/*
 * Takes an anvil cost out of an AE grid all or nothing. It first simulates every resource and
 * energy extraction, then extracts for real while recording what was taken, and returns it if any
 * step falls short. Whatever cannot be reinserted stays recorded as a pending refund. A pending
 * refund blocks new payments, is retried at the start of each pay or by refund(), and survives
 * save and load. The changed callback runs after each change to that recorded state.
 */
package com.cyledex.data_energistics.common.anvil.payment;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class DigitalAnvilPayment {
    /**
     * Slack for floating-point energy comparisons, so near-equal amounts count as paid and tiny
     * leftovers as settled.
     */
    private static final double ENERGY_TOLERANCE = 1e-7;

    /**
     * Resources taken but not yet returned, keyed by AE key; resourceRefunds() hands out this same
     * map.
     */
    private final Object2LongMap<AEKey> refunds = new Object2LongLinkedOpenHashMap<>();
    /**
     * AE energy taken but not yet returned.
     */
    private double energyRefund;

    public boolean available(IGrid grid, IActionSource source, DigitalAnvilCost cost) {
        // An unreturned earlier payment makes the anvil unavailable until it is refunded.
        if (pending()) {
            return false;
        }
        for (Object2LongMap.Entry<AEKey> entry : cost.resources().object2LongEntrySet()) {
            if (grid.getStorageService().getInventory().extract(
                    entry.getKey(),
                    entry.getLongValue(),
                    Actionable.SIMULATE,
                    source
            ) != entry.getLongValue()) {
                return false;
            }
        }
        // Energy is checked last, by simulation, with the tolerance absorbing rounding.
        return grid.getEnergyService().extractAEPower(
                cost.energy(),
                Actionable.SIMULATE,
                PowerMultiplier.ONE
        ) + ENERGY_TOLERANCE >= cost.energy();
    }

    public boolean pay(IGrid grid, IActionSource source, DigitalAnvilCost cost, Runnable changed) {
        // Retries any outstanding refund first so a stuck earlier payment can clear before
        // availability is checked.
        refund(grid, source, changed);
        if (!available(grid, source, cost)) {
            return false;
        }

        try {
            for (Object2LongMap.Entry<AEKey> entry : cost.resources().object2LongEntrySet()) {
                long extracted = grid.getStorageService().getInventory().extract(
                        entry.getKey(),
                        entry.getLongValue(),
                        Actionable.MODULATE,
                        source
                );
                // A negative or over-requested amount throws; the finally block still returns what
                // was recorded before.
                if (extracted < 0 || extracted > entry.getLongValue()) {
                    throw new IllegalStateException("Invalid anvil resource extraction for " + entry.getKey() + ": " + extracted);
                }
                if (extracted > 0) {
                    // Recorded before the shortfall check so a partial extraction is also given
                    // back.
                    refunds.put(entry.getKey(), extracted);
                    changed.run();
                }
                if (extracted != entry.getLongValue()) {
                    return false;
                }
            }

            // Resources are already recorded, so an energy shortfall returns them in the finally
            // block.
            energyRefund = grid.getEnergyService().extractAEPower(
                    cost.energy(),
                    Actionable.MODULATE,
                    PowerMultiplier.ONE
            );
            changed.run();
            if (!Double.isFinite(energyRefund) || energyRefund < 0
                    || energyRefund > cost.energy() + ENERGY_TOLERANCE) {
                throw new IllegalStateException("Invalid anvil AE energy extraction: " + energyRefund);
            }
            if (energyRefund + ENERGY_TOLERANCE < cost.energy()) {
                return false;
            }
            // Full payment clears the records, so the finally block finds nothing pending.
            refunds.clear();
            energyRefund = 0;
            changed.run();
            return true;
        } finally {
            // Anything taken during an incomplete payment goes back to the grid
            if (pending()) {
                refund(grid, source, changed);
            }
        }
    }

    public boolean pending() {
        // Energy leftovers within the tolerance do not count as pending.
        return !refunds.isEmpty() || energyRefund > ENERGY_TOLERANCE;
    }

    public void refund(IGrid grid, IActionSource source, Runnable changed) {
        for (ObjectIterator<Object2LongMap.Entry<AEKey>> iterator = refunds.object2LongEntrySet().iterator(); iterator.hasNext();) {
            Object2LongMap.Entry<AEKey> entry = iterator.next();
            // Each resource goes back as far as storage accepts. A partly accepted amount shrinks
            // in place, and the rest waits for a later call.
            long accepted = grid.getStorageService().getInventory().insert(
                    entry.getKey(),
                    entry.getLongValue(),
                    Actionable.MODULATE,
                    source
            );
            if (accepted < 0 || accepted > entry.getLongValue()) {
                throw new IllegalStateException("Invalid anvil refund for " + entry.getKey() + ": " + accepted);
            }
            // When nothing is accepted, the whole amount is kept and the callback is skipped.
            if (accepted == 0) {
                continue;
            }
            if (accepted == entry.getLongValue()) {
                iterator.remove();
            } else {
                entry.setValue(entry.getLongValue() - accepted);
            }
            changed.run();
        }

        if (energyRefund > ENERGY_TOLERANCE) {
            // injectPower returns what did not fit, which becomes the new outstanding refund; e.g.
            // refunding 100 with room for 60 leaves 40.
            double overflow = grid.getEnergyService().injectPower(energyRefund, Actionable.MODULATE);
            if (!Double.isFinite(overflow) || overflow < 0 || overflow > energyRefund + ENERGY_TOLERANCE) {
                throw new IllegalStateException("Invalid anvil AE refund: " + overflow);
            }
            energyRefund = overflow;
            changed.run();
        }
    }

    /**
     * Persists outstanding refunds so they are kept across save and load.
     */
    public void save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new ListTag();
        for (Object2LongMap.Entry<AEKey> entry : refunds.object2LongEntrySet()) {
            var refund = new CompoundTag();
            refund.put("key", entry.getKey().toTagGeneric(registries));
            refund.putLong("amount", entry.getLongValue());
            list.add(refund);
        }
        tag.put("anvil_refunds", list);
        tag.putDouble("anvil_energy_refund", energyRefund);
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        refunds.clear();
        // Unknown keys or non-positive amounts throw. Duplicate keys are summed, throwing if the
        // sum overflows.
        for (Tag value : tag.getList("anvil_refunds", Tag.TAG_COMPOUND)) {
            var entry = (CompoundTag) value;
            AEKey key = AEKey.fromTagGeneric(registries, entry.getCompound("key"));
            long amount = entry.getLong("amount");
            if (key == null || amount <= 0) {
                throw new IllegalArgumentException("Invalid persisted digital anvil refund");
            }
            refunds.mergeLong(key, amount, Math::addExact);
        }
        // A missing value reads as 0, meaning no energy is pending.
        energyRefund = tag.getDouble("anvil_energy_refund");
        if (!Double.isFinite(energyRefund) || energyRefund < 0) {
            throw new IllegalArgumentException("Invalid persisted digital anvil AE refund");
        }
    }

    public Object2LongMap<AEKey> resourceRefunds() {
        return refunds;
    }
}
