/*
 * Works out how many crafts' worth of pattern inputs a block's item and fluid handlers on one side
 * can take, capped at a requested count. It copies the slot and tank contents, then works out
 * per-slot room for each emitted key from validity checks and simulated insertion. Dividing total
 * room by the per-craft amount gives an upper bound. A binary search then places all inputs
 * together into fresh copies, so keys competing for the same empty slot or tank are counted once.
 * Emissions that are neither items nor fluids, or that have no matching handler, do not limit the
 * result.
 */
package com.cyledex.data_energistics.integration.ae.ae2.patternprovider.capacity;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class SlottedPatternInputCapacity {
    private SlottedPatternInputCapacity() {}

    /**
     * Returns the largest craft count from 0 to requestedCrafts for which every handled emission,
     * multiplied by that count, fits at once. Any handler that is absent gives an empty snapshot
     * and contributes no inputs.
     */
    public static long limit(
            Level level,
            BlockPos position,
            Direction inputSide,
            ObjectList<GenericStack> emissions,
            long requestedCrafts) {
        var items = level.getCapability(Capabilities.ItemHandler.BLOCK, position, inputSide);
        var fluids = level.getCapability(Capabilities.FluidHandler.BLOCK, position, inputSide);
        var itemContents = snapshotItems(items);
        var fluidContents = snapshotFluids(fluids);
        var inputs = inputs(emissions, items, fluids, itemContents, fluidContents);
        // When no emission can be checked against a handler, nothing limits the request.
        if (inputs.isEmpty()) {
            return requestedCrafts;
        }
        long upper = requestedCrafts;
        for (var input : inputs) {
            // Each input alone caps the count, for example 100 units of room at 30 per craft
            // allows at most 3 crafts.
            upper = Math.min(upper, input.totalRoom() / input.perCraft());
        }
        long lower = 0L;
        while (lower < upper) {
            // Rounding the midpoint up keeps the loop moving: with lower 2 and upper 3 it tests 3,
            // where rounding down would test 2 forever.
            long middle = lower + ((upper - lower) / 2L) + 1L;
            if (fits(inputs, itemContents, fluidContents, middle)) {
                lower = middle;
            } else {
                upper = middle - 1L;
            }
        }
        return lower;
    }

    /**
     * Copies each slot's stack so that trial placements never touch the live inventory. A null
     * handler gives an empty array.
     */
    private static ItemStack[] snapshotItems(@Nullable IItemHandler inventory) {
        var contents = new ItemStack[inventory == null ? 0 : inventory.getSlots()];
        for (int slot = 0; slot < contents.length; slot++) {
            contents[slot] = inventory.getStackInSlot(slot).copy();
        }
        return contents;
    }

    private static FluidStack[] snapshotFluids(@Nullable IFluidHandler inventory) {
        var contents = new FluidStack[inventory == null ? 0 : inventory.getTanks()];
        for (int tank = 0; tank < contents.length; tank++) {
            contents[tank] = inventory.getFluidInTank(tank).copy();
        }
        return contents;
    }

    private static ObjectList<Input> inputs(
            ObjectList<GenericStack> emissions,
            @Nullable IItemHandler items,
            @Nullable IFluidHandler fluids,
            ItemStack[] itemContents,
            FluidStack[] fluidContents) {
        var inputs = new ObjectArrayList<Input>();
        for (var emission : emissions) {
            var key = emission.what();
            long[] room;
            if (key instanceof AEItemKey item && items != null) {
                room = itemRoom(items, itemContents, item);
            } else if (key instanceof AEFluidKey fluid && fluids != null) {
                room = fluidRoom(fluids, fluidContents, fluid);
            } else {
                continue;
            }
        // Math.addExact throws rather than wrapping if the summed room overflows a long.
        long totalRoom = 0L;
        for (long available : room) {
            totalRoom = Math.addExact(totalRoom, available);
        }
        // Per-tank room comes only from capacity and validity checks, so one simulated fill of the
        // whole handler caps the total. The probe is clamped to int because fill takes an int
        // amount. Two tanks with 1000 room each where the handler accepts 1500 give a total of
        // 1500. The per-tank figures stay unchanged.
        if (key instanceof AEFluidKey fluid && fluids != null && totalRoom > 0L) {
            int probeAmount = (int) Math.min(Integer.MAX_VALUE, totalRoom);
            int accepted = fluids.fill(fluid.toStack(probeAmount), IFluidHandler.FluidAction.SIMULATE);
            if (accepted < 0 || accepted > probeAmount) {
                throw new IllegalStateException("Inventory returned invalid simulated fluid insertion");
            }
            totalRoom = Math.min(totalRoom, accepted);
        }
        inputs.add(new Input(key, emission.amount(), room, totalRoom));
        }
        return inputs;
    }

    /**
     * Room for a slot is zero if it is full, holds a different item, or rejects the key. Otherwise
     * it is however much of the free space a simulated insert accepts. A matching slot with limit
     * 64 holding 10 leaves 54 free, and a simulated remainder of 4 gives a room of 50.
     */
    private static long[] itemRoom(IItemHandler inventory, ItemStack[] contents, AEItemKey key) {
        var room = new long[contents.length];
        for (int slot = 0; slot < contents.length; slot++) {
            int limit = inventory.getSlotLimit(slot);
            if (limit < 0) {
                throw new IllegalStateException("Negative inventory item slot limit");
            }
            // Clamping at zero covers slots that already hold more than their reported limit.
            int available = Math.max(0, limit - contents[slot].getCount());
            if (available == 0 || (!contents[slot].isEmpty() && !key.matches(contents[slot]))) {
                continue;
            }
            var probe = key.toStack(available);
            if (!inventory.isItemValid(slot, probe)) {
                continue;
            }
            int accepted = available - inventory.insertItem(slot, probe, true).getCount();
            if (accepted < 0 || accepted > available) {
                throw new IllegalStateException("Inventory returned invalid simulated item insertion");
            }
            room[slot] = accepted;
        }
        return room;
    }

    /**
     * Unlike items, tanks are not probed one by one; inputs later caps only the combined total
     * with a simulated fill.
     */
    private static long[] fluidRoom(IFluidHandler inventory, FluidStack[] contents, AEFluidKey key) {
        var room = new long[contents.length];
        for (int tank = 0; tank < contents.length; tank++) {
            int capacity = inventory.getTankCapacity(tank);
            if (capacity < 0) {
                throw new IllegalStateException("Negative inventory fluid tank capacity");
            }
            int available = Math.max(0, capacity - contents[tank].getAmount());
            if (available > 0
                    && (contents[tank].isEmpty() || key.matches(contents[tank]))
                    && inventory.isFluidValid(tank, key.toStack(available))) {
                room[tank] = available;
            }
        }
        return room;
    }

    /**
     * Each trial starts from its own copy of the snapshot. The occupied arrays count units placed
     * per slot or tank across all inputs in the trial, so two emissions of the same key cannot
     * both claim the same room.
     */
    private static boolean fits(
            ObjectList<Input> inputs, ItemStack[] initialItems, FluidStack[] initialFluids, long crafts) {
        var items = new ItemStack[initialItems.length];
        for (int slot = 0; slot < items.length; slot++) {
            items[slot] = initialItems[slot].copy();
        }
        var fluids = new FluidStack[initialFluids.length];
        for (int tank = 0; tank < fluids.length; tank++) {
            fluids[tank] = initialFluids[tank].copy();
        }
        var occupiedItems = new long[items.length];
        var occupiedFluids = new long[fluids.length];
        for (var input : inputs) {
            // Math.multiplyExact throws if perCraft times crafts overflows a long.
            long amount = Math.multiplyExact(input.perCraft(), crafts);
            boolean accepted = switch (input.key()) {
                case AEItemKey item -> insertItems(input, item, items, occupiedItems, amount);
                case AEFluidKey fluid -> insertFluids(input, fluid, fluids, occupiedFluids, amount);
                default -> false;
            };
            if (!accepted) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills slots greedily in index order. It returns true only if the whole amount was placed.
     */
    private static boolean insertItems(
            Input input, AEItemKey key, ItemStack[] contents, long[] occupied, long remaining) {
        for (int slot = 0; slot < contents.length && remaining > 0L; slot++) {
            var existing = contents[slot];
            // A slot may now hold a different key that an earlier input placed during this trial.
            if (!existing.isEmpty() && !key.matches(existing)) {
                continue;
            }
            int inserted =
                    (int) Math.min(remaining, Math.max(0L, input.room()[slot] - occupied[slot]));
            if (inserted <= 0) {
                continue;
            }
            // Writing the key into the copied slot makes later inputs of other keys treat it as
            // taken.
            contents[slot] = key.toStack(Math.addExact(existing.getCount(), inserted));
            occupied[slot] += inserted;
            remaining -= inserted;
        }
        return remaining == 0L;
    }

    private static boolean insertFluids(
            Input input, AEFluidKey key, FluidStack[] contents, long[] occupied, long remaining) {
        // Fill matching non-empty tanks first, then empty tanks.
        for (int pass = 0; pass < 2; pass++) {
            for (int tank = 0; tank < contents.length && remaining > 0L; tank++) {
                var existing = contents[tank];
                // Pass 0 visits only non-empty tanks and pass 1 only empty ones. A tank filled
                // during pass 0 is not empty in pass 1, so it is not visited again.
                if (existing.isEmpty() != (pass == 1)
                        || (!existing.isEmpty() && !key.matches(existing))) {
                    continue;
                }
                int inserted =
                        (int) Math.min(remaining, Math.max(0L, input.room()[tank] - occupied[tank]));
                if (inserted <= 0) {
                    continue;
                }
                contents[tank] = key.toStack(Math.addExact(existing.getAmount(), inserted));
                occupied[tank] += inserted;
                remaining -= inserted;
            }
        }
        return remaining == 0L;
    }

    /**
     * perCraft is the emission amount for one craft. room is indexed by slot or tank, and
     * totalRoom is used only for the upper bound.
     */
    private record Input(AEKey key, long perCraft, long[] room, long totalRoom) {}
}
