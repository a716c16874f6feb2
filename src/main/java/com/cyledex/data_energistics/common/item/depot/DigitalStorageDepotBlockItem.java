/*
 * Keeps all of a depot stack's contents in data components and offers static helpers that read and
 * write them. getSlots decodes the saved StoredSlot list into a nine-entry list. setSlot writes
 * one entry by re-saving every filled slot, so every change goes through that read-modify-write
 * pair. The selected slot and bucket mode are separate components. The fill and drain helpers act
 * only on the selected slot through the same pair, and getTooltipImage hands the decoded slots to
 * the tooltip record.
 */
package com.cyledex.data_energistics.common.item.depot;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import org.jspecify.annotations.Nullable;

/**
 * The portable digital storage depot. Its stack keeps the stored resources in key slots, each slot holding one AE2 key
 * (an item, a fluid or another key) and its amount, plus the selected slot and the bucket mode. A slot that holds
 * anything other than a fluid is marked for that key and takes no fluid; in bucket mode the selected slot acts as the
 * stack's single fluid tank.
 */
public class DigitalStorageDepotBlockItem extends BlockItem {
    /**
     * Slot indices run from 0 to 8; the codec, getSlots and the wrap-around of the selection all
     * use this count.
     */
    public static final int SLOT_COUNT = 9;
    /** What one fluid slot holds, in millibuckets: 64 buckets. */
    public static final int FLUID_CAPACITY = 64 * AEFluidKey.AMOUNT_BUCKET;

    public DigitalStorageDepotBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    public static boolean isDepotStack(ItemStack stack) {
        return stack.getItem() instanceof DigitalStorageDepotBlockItem;
    }

    public static boolean isBucketMode(ItemStack stack) {
        // A stack that never set the mode is out of bucket mode.
        return stack.getOrDefault(DEDataComponents.DIGITAL_STORAGE_DEPOT_BUCKET_MODE.get(), false);
    }

    /** Flips the bucket mode and returns the new one. */
    public static boolean toggleBucketMode(ItemStack stack) {
        boolean enabled = !isBucketMode(stack);
        stack.set(DEDataComponents.DIGITAL_STORAGE_DEPOT_BUCKET_MODE.get(), enabled);
        return enabled;
    }

    public static int getSelectedSlot(ItemStack stack) {
        // floorMod keeps any saved value in range: 10 reads as 1 and -1 as 8.
        return Math.floorMod(stack.getOrDefault(DEDataComponents.DIGITAL_STORAGE_DEPOT_SELECTED_SLOT.get(), 0), SLOT_COUNT);
    }

    /** Moves the selection by the scroll steps, wrapping around the slots; returns the new slot. */
    public static int scrollSelectedSlot(ItemStack stack, int steps) {
        // From slot 0, one step back gives 8, and from 8, one step forward gives 0.
        int slot = Math.floorMod(getSelectedSlot(stack) + steps, SLOT_COUNT);
        stack.set(DEDataComponents.DIGITAL_STORAGE_DEPOT_SELECTED_SLOT.get(), slot);
        return slot;
    }

    /** The slots in order, an empty slot as null. */
    public static List<@Nullable GenericStack> getSlots(ItemStack stack) {
        // nCopies alone is immutable; the ArrayList copy lets slots be set.
        List<@Nullable GenericStack> slots = new ArrayList<>(Collections.nCopies(SLOT_COUNT, null));
        for (StoredSlot stored : stack.getOrDefault(DEDataComponents.DIGITAL_STORAGE_DEPOT_SLOTS.get(), List.<StoredSlot>of())) {
            // Entries with an index outside 0 to 8 or an amount of 0 or less read as empty; when
            // two entries name the same slot, the later one wins.
            if (stored.slot() >= 0 && stored.slot() < SLOT_COUNT && stored.stack().amount() > 0) {
                slots.set(stored.slot(), stored.stack());
            }
        }
        return slots;
    }

    /** Puts a slot's content (null or an amount of 0 empties it). */
    public static void setSlot(ItemStack stack, int slot, @Nullable GenericStack content) {
        // The slot index must be 0 to 8, or slots.set throws.
        List<StoredSlot> stored = new ArrayList<>();
        List<@Nullable GenericStack> slots = getSlots(stack);
        slots.set(slot, content);
        // Only filled slots are saved, in index order, so an emptied slot leaves no entry behind.
        for (int i = 0; i < SLOT_COUNT; i++) {
            GenericStack kept = slots.get(i);
            if (kept != null && kept.amount() > 0) {
                stored.add(new StoredSlot(i, kept));
            }
        }
        stack.set(DEDataComponents.DIGITAL_STORAGE_DEPOT_SLOTS.get(), List.copyOf(stored));
    }

    /** True when the selected slot is marked for a key that is not a fluid, so it takes and gives no fluid. */
    public static boolean isKeySlotMarked(ItemStack stack) {
        GenericStack selected = getSlots(stack).get(getSelectedSlot(stack));
        // An empty selected slot is not marked and can take any fluid.
        return selected != null && !(selected.what() instanceof AEFluidKey);
    }

    public static FluidStack getSelectedStoredFluid(ItemStack stack) {
        GenericStack selected = getSlots(stack).get(getSelectedSlot(stack));
        if (selected == null || !(selected.what() instanceof AEFluidKey fluid)) {
            return FluidStack.EMPTY;
        }
        // FluidStack counts in int, so larger amounts are capped at Integer.MAX_VALUE.
        return fluid.toStack((int) Math.min(Integer.MAX_VALUE, selected.amount()));
    }

    public static int getFluidCapacity(ItemStack stack) {
        // Every depot has the same capacity; the stack is not consulted.
        return FLUID_CAPACITY;
    }

    /** Fills the selected slot with the fluid it holds (or, when empty, any fluid) up to the capacity; returns the amount taken. */
    public static int fillSelectedFluidSlot(ItemStack stack, FluidStack resource, FluidAction action) {
        AEFluidKey key = AEFluidKey.of(resource);
        // Without a fluid key, or when the selected slot holds a non-fluid key, nothing is taken.
        if (key == null || isKeySlotMarked(stack)) {
            return 0;
        }
        int slot = getSelectedSlot(stack);
        GenericStack selected = getSlots(stack).get(slot);
        // A slot already holding a different fluid refuses this one.
        if (selected != null && !selected.what().equals(key)) {
            return 0;
        }
        long stored = selected == null ? 0 : selected.amount();
        // With 60000 stored of a 64000 capacity and 10000 offered, 4000 is taken; max(0, ...)
        // keeps an overfull slot at 0 rather than negative.
        int filled = (int) Math.min(resource.getAmount(), Math.max(0, getFluidCapacity(stack) - stored));
        // A simulated fill reports the amount without writing the stack.
        if (filled > 0 && action.execute()) {
            setSlot(stack, slot, new GenericStack(key, stored + filled));
        }
        return filled;
    }

    /** Drains the selected slot's fluid when it is the fluid asked for. */
    public static FluidStack drainSelectedFluidSlot(ItemStack stack, FluidStack resource, FluidAction action) {
        FluidStack stored = getSelectedStoredFluid(stack);
        // The fluid and its components must match what the slot holds; an empty request drains
        // nothing.
        if (resource.isEmpty() || !FluidStack.isSameFluidSameComponents(stored, resource)) {
            return FluidStack.EMPTY;
        }
        return drainSelectedFluidSlot(stack, resource.getAmount(), action);
    }

    public static FluidStack drainSelectedFluidSlot(ItemStack stack, int maxDrain, FluidAction action) {
        FluidStack stored = getSelectedStoredFluid(stack);
        int drained = Math.min(maxDrain, stored.getAmount());
        // An empty slot or a request of 0 or less gives an empty stack.
        if (stored.isEmpty() || drained <= 0) {
            return FluidStack.EMPTY;
        }
        if (action.execute()) {
            int slot = getSelectedSlot(stack);
            // A non-empty stored fluid means the selected slot is filled, so this does not yield
            // null.
            GenericStack selected = Objects.requireNonNull(getSlots(stack).get(slot));
            // Draining to 0 makes setSlot drop the slot, which frees it for any key.
            setSlot(stack, slot, new GenericStack(selected.what(), selected.amount() - drained));
        }
        // The result copies the stored fluid with its components but carries only the drained
        // amount; a simulated drain returns it too, without writing.
        FluidStack result = stored.copy();
        result.setAmount(drained);
        return result;
    }

    /** The tooltip shows the stored slots, the selected one and the bucket mode; an empty depot shows none. */
    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        List<@Nullable GenericStack> slots = getSlots(stack);
        // A depot with no filled slot gets no tooltip image.
        if (slots.stream().allMatch(Objects::isNull)) {
            return Optional.empty();
        }
        return Optional.of(new DigitalStorageDepotTooltipComponent(slots, getSelectedSlot(stack), isBucketMode(stack)));
    }

    /** One filled slot as the stack saves it. */
    public record StoredSlot(int slot, GenericStack stack) {
        /**
         * Decoding rejects slot indices outside 0 to 8; the stream codec sends the index as a
         * VarInt without a range check, and getSlots skips such entries.
         */
        public static final Codec<StoredSlot> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(0, SLOT_COUNT - 1).fieldOf("slot").forGetter(StoredSlot::slot),
                GenericStack.CODEC.fieldOf("stack").forGetter(StoredSlot::stack)
        ).apply(instance, StoredSlot::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, StoredSlot> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, StoredSlot::slot,
                GenericStack.STREAM_CODEC, StoredSlot::stack,
                StoredSlot::new);
    }
}
