/*
 * Immutable map from AE key to a positive amount that keeps insertion order, plus an Accumulator
 * that sums entries into new instances. add, merge and repeat never change this instance: each
 * fills a fresh accumulator and builds a new result. Every sum or multiplication uses exact
 * arithmetic, so overflow throws ArithmeticException instead of wrapping. writeToNbt and
 * readFromNbt store the entries as a list of GenericStack tags.
 */
package com.cyledex.data_energistics.api.production;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongMaps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public record DataProductionOutput(Object2LongMap<AEKey> amounts) {
    /**
     * Shared result of empty(), and of build() when nothing was added.
     */
    private static final DataProductionOutput EMPTY =
            new DataProductionOutput(Object2LongMaps.emptyMap());

    /**
     * Copies the entries into a new ordered map and checks each one, so later changes to the
     * caller's map, such as an accumulator's, do not show here.
     */
    public DataProductionOutput {
        Object2LongLinkedOpenHashMap<AEKey> copy = new Object2LongLinkedOpenHashMap<>(amounts.size());
        for (var entry : amounts.object2LongEntrySet()) {
            requirePositive(entry.getKey(), entry.getLongValue());
            copy.put(entry.getKey(), entry.getLongValue());
        }
        amounts = Object2LongMaps.unmodifiable(copy);
    }

    public static DataProductionOutput empty() {
        return EMPTY;
    }

    public static Accumulator accumulator() {
        return new Accumulator();
    }

    public static DataProductionOutput fromStacks(Iterable<ItemStack> stacks) {
        return accumulator().addStacks(stacks).build();
    }

    public boolean isEmpty() {
        return amounts.isEmpty();
    }

    public long amount(AEKey key) {
        // A key that is absent gives 0.
        return amounts.getLong(key);
    }

    public DataProductionOutput add(AEKey key, long amount) {
        // For example, {iron=3}.add(iron, 2) gives {iron=5}; an amount of 0 or less throws.
        return accumulator().add(this).add(key, amount).build();
    }

    public DataProductionOutput merge(DataProductionOutput other) {
        // When one side is empty, the other instance itself is returned with no copy.
        if (other.isEmpty()) {
            return this;
        }
        if (isEmpty()) {
            return other;
        }
        return accumulator().add(this).add(other).build();
    }

    /**
     * For example, {x=4}.repeat(3) gives {x=12}; 0 gives the empty output and a negative count
     * throws.
     */
    public DataProductionOutput repeat(int repetitions) {
        return accumulator().addRepeated(this, repetitions).build();
    }

    /**
     * Keeps only item keys, in their original order; fluids and other key kinds are left out.
     */
    public Object2LongMap<AEItemKey> itemAmounts() {
        Object2LongLinkedOpenHashMap<AEItemKey> items = new Object2LongLinkedOpenHashMap<>();
        for (var entry : amounts.object2LongEntrySet()) {
            if (entry.getKey() instanceof AEItemKey item) {
                items.put(item, entry.getLongValue());
            }
        }
        return Object2LongMaps.unmodifiable(items);
    }

    public Object2LongMap<AEFluidKey> fluidAmounts() {
        Object2LongLinkedOpenHashMap<AEFluidKey> fluids = new Object2LongLinkedOpenHashMap<>();
        for (var entry : amounts.object2LongEntrySet()) {
            if (entry.getKey() instanceof AEFluidKey fluid) {
                fluids.put(fluid, entry.getLongValue());
            }
        }
        return Object2LongMaps.unmodifiable(fluids);
    }

    /**
     * Total of the item amounts only; for {stone=5, water=1000} it is 5.
     */
    public long itemAmount() {
        long result = 0L;
        for (var entry : amounts.object2LongEntrySet()) {
            if (entry.getKey() instanceof AEItemKey) {
                result = Math.addExact(result, entry.getLongValue());
            }
        }
        return result;
    }

    /**
     * Writes one GenericStack tag per entry, in map order.
     */
    public ListTag writeToNbt(HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        for (var entry : amounts.object2LongEntrySet()) {
            entries.add(GenericStack.writeTag(
                    registries, new GenericStack(entry.getKey(), entry.getLongValue())));
        }
        return entries;
    }

    /**
     * A single unreadable entry fails the whole read and names its index; repeated keys are
     * summed.
     */
    public static DataProductionOutput readFromNbt(HolderLookup.Provider registries, ListTag entries) {
        Accumulator restored = accumulator();
        for (int index = 0; index < entries.size(); index++) {
            GenericStack stack = GenericStack.readTag(registries, entries.getCompound(index));
            if (stack == null) {
                throw new IllegalArgumentException("Invalid data-production output entry at index " + index);
            }
            restored.add(stack.what(), stack.amount());
        }
        return restored.build();
    }

    /**
     * Shared by the constructor and Accumulator.add.
     */
    private static void requirePositive(AEKey key, long amount) {
        if (key == null || amount <= 0L) {
            throw new IllegalArgumentException("Data-production output requires a key and a positive amount");
        }
    }

    /**
     * Mutable builder. build() does not clear it, so adds made after a build also appear in the
     * next build.
     */
    public static final class Accumulator {
        private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

        public Accumulator add(AEKey key, long amount) {
            requirePositive(key, amount);
            amounts.mergeLong(key, amount, Math::addExact);
            return this;
        }

        public Accumulator add(DataProductionOutput output) {
            return addRepeated(output, 1);
        }

        public Accumulator addRepeated(DataProductionOutput output, int repetitions) {
            if (repetitions < 0) {
                throw new IllegalArgumentException("repetitions cannot be negative");
            }
            if (repetitions == 0) {
                return this;
            }
            for (var entry : output.amounts.object2LongEntrySet()) {
                // Each amount is scaled before it is added; for example, 5 with 3 repetitions adds
                // 15.
                add(entry.getKey(), Math.multiplyExact(entry.getLongValue(), repetitions));
            }
            return this;
        }

        public Accumulator addStacks(Iterable<ItemStack> stacks) {
            return addRepeatedStacks(stacks, 1);
        }

        public Accumulator addRepeatedStacks(Iterable<ItemStack> stacks, int repetitions) {
            if (repetitions < 0) {
                throw new IllegalArgumentException("repetitions cannot be negative");
            }
            if (repetitions == 0) {
                return this;
            }
            for (ItemStack stack : stacks) {
                // Empty stacks are skipped rather than rejected.
                if (stack.isEmpty()) {
                    continue;
                }
                AEItemKey key = AEItemKey.of(stack);
                if (key == null) {
                    throw new IllegalArgumentException("Non-empty generated stack has no AE item key");
                }
                // The count is widened to long before scaling, so 64 with 2 repetitions adds 128.
                add(key, Math.multiplyExact((long) stack.getCount(), repetitions));
            }
            return this;
        }

        public DataProductionOutput build() {
            return amounts.isEmpty()
                    ? empty()
                    : new DataProductionOutput(amounts);
        }
    }
}
