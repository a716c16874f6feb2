/*
 * Runs a packaged operation on an item-slot machine. prepare scans the machine and its part blocks
 * and simulates placing each input into empty slots. It saves the resulting deliveries, or returns
 * null if anything is busy, missing or does not fit. advance first inserts every delivery in one
 * call. On later calls it takes back any non-input stack as output, and it completes the operation
 * once no input remains and something was collected. recoverRemoved takes back inputs still in the
 * slots. All of them rebuild positions from the saved offsets, so the progress tag is the only
 * state.
 */
package com.cyledex.data_energistics.common.crafting.packaged.execution;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;

import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineAdapter;
import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineOperation;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.math.BigInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.jspecify.annotations.Nullable;

/**
 * Drives a machine that is fed through item slots: its own block's item handler and those of the part blocks around
 * it (injectors, pedestals). The inputs are laid out slot by slot when the operation is prepared, put in when it
 * advances, and whatever else then shows up in those slots is taken back as output. The operation is complete once
 * none of the inputs is left in the slots and some output was taken. The machine itself decides when it crafts.
 * Progress: "deliveries" (part offset, slot and stack of each input), "delivered" and "collected".
 */
public abstract class SlottedMachineAdapter implements PackagedMachineAdapter {
    /**
     * Keys in the progress tag. The two booleans record which phase advance is in, and they
     * survive a save.
     */
    private static final String DELIVERIES = "deliveries";
    private static final String DELIVERED = "delivered";
    private static final String COLLECTED = "collected";

    /**
     * The block ids of the machine; by default those of its workstation items.
     */
    protected ObjectSet<ResourceLocation> machineBlockIds() {
        // Uses the workstation item ids as block ids, so a machine whose block id differs from its
        // item id must override this.
        return workstationItemIds();
    }

    /**
     * The block ids of the parts that take inputs around the machine; none by default.
     */
    protected ObjectSet<ResourceLocation> partBlockIds() {
        return ObjectSet.of();
    }

    /**
     * How far from the machine (in blocks, on each axis) its parts may stand.
     */
    protected int partRadius() {
        // With 0, the part scan visits only the machine's own position, which it skips, so only
        // the machine's slots are used.
        return 0;
    }

    /**
     * How many crafts the machine takes at once.
     */
    protected long parallelCrafts() {
        return 1L;
    }

    @Override
    public boolean recognizes(ServerLevel level, BlockPos position) {
        return level.isLoaded(position) && machineBlockIds().contains(blockId(level, position));
    }

    @Override
    public boolean supportsRecipe(ServerLevel level, BlockPos position, ResourceLocation recipeTypeId, ResourceLocation recipeId) {
        return recipeTypes().contains(recipeTypeId) && recognizes(level, position);
    }

    @Override
    public long batchCapacity(
            ServerLevel level,
            BlockPos position,
            Direction face,
            ResourceLocation recipeId,
            IPatternDetails pattern,
            KeyCounter[] prototype,
            long requestedCount) {
        // Clamped to the range 0 to parallelCrafts: e.g. 5 requested with 1 parallel gives 1, and
        // a negative request gives 0.
        return Math.max(0L, Math.min(requestedCount, parallelCrafts()));
    }

    @Override
    public @Nullable CompoundTag prepare(
            ServerLevel level,
            BlockPos position,
            Direction face,
            ResourceLocation recipeId,
            IPatternDetails pattern,
            KeyCounter[] inputs) {
        if (!recognizes(level, position)) {
            return null;
        }
        // The machine's own slots come first, then those of its parts.
        ObjectList<BlockPos> offsets = new ObjectArrayList<>();
        // Offset index 0 is always the machine, which matches handler index 0 in the slot keys
        // below.
        offsets.add(BlockPos.ZERO);
        int radius = partRadius();
        // Scans a cube of side 2r+1: radius 2 checks 5 by 5 by 5, which is 125 positions, minus
        // the centre.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos at = position.offset(dx, dy, dz);
                    // The centre is already offset zero, and unloaded positions are skipped before
                    // their block is read.
                    if ((dx != 0 || dy != 0 || dz != 0) && level.isLoaded(at) && partBlockIds().contains(blockId(level, at))) {
                        offsets.add(new BlockPos(dx, dy, dz));
                    }
                }
            }
        }
        ObjectList<IItemHandler> handlers = new ObjectArrayList<>();
        for (BlockPos offset : offsets) {
            IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, position.offset(offset.getX(), offset.getY(), offset.getZ()), null);
            // Any listed position without an item handler, the machine included, means no
            // preparation.
            if (handler == null) {
                return null;
            }
            // A busy machine or part holds items; the operation waits until all of them are empty.
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                if (!handler.getStackInSlot(slot).isEmpty()) {
                    return null;
                }
            }
            handlers.add(handler);
        }

        // Each input goes into the free slots that take it, in order, a slot holding only one input.
        ListTag deliveries = new ListTag();
        // Each slot is keyed by its handler index in the high 32 bits and its slot in the low
        // bits: handler 1, slot 3 gives (1 << 32) | 3. This way no slot takes two deliveries.
        LongSet used = new LongOpenHashSet();
        for (KeyCounter counter : inputs) {
            for (Object2LongMap.Entry<AEKey> entry : counter) {
                // Fluids or other non-item keys cannot go into item slots, so the whole
                // preparation fails.
                if (!(entry.getKey() instanceof AEItemKey item)) {
                    return null;
                }
                long remaining = entry.getLongValue();
                for (int index = 0; index < handlers.size() && remaining > 0; index++) {
                    IItemHandler handler = handlers.get(index);
                    for (int slot = 0; slot < handler.getSlots() && remaining > 0; slot++) {
                        if (used.contains(((long) index << 32) | slot)) {
                            continue;
                        }
                        // Offers at most one stack: e.g. 100 remaining of an item that stacks to
                        // 64 offers 64. Taking the min with the max stack size keeps the value
                        // within int range before the cast.
                        ItemStack stack = item.toStack((int) Math.min(remaining, item.getMaxStackSize()));
                        // Simulated insert: the returned remainder is what the slot refuses, so 64
                        // offered with 48 refused means 16 accepted.
                        int accepted = stack.getCount() - handler.insertItem(slot, stack.copy(), true).getCount();
                        if (accepted > 0) {
                            used.add(((long) index << 32) | slot);
                            CompoundTag delivery = new CompoundTag();
                            BlockPos offset = offsets.get(index);
                            delivery.putIntArray("offset", new int[] {offset.getX(), offset.getY(), offset.getZ()});
                            delivery.putInt("slot", slot);
                            // The saved stack carries only the accepted count, so the delivery
                            // later inserts exactly what the slot took in simulation.
                            delivery.put("stack", stack.copyWithCount(accepted).save(level.registryAccess()));
                            deliveries.add(delivery);
                            remaining -= accepted;
                        }
                    }
                }
                // Every insertion above was simulated and nothing went in yet, so returning null
                // leaves the machine untouched.
                if (remaining > 0) {
                    return null;
                }
            }
        }
        // Inputs with no entries give no deliveries and so no operation.
        if (deliveries.isEmpty()) {
            return null;
        }
        CompoundTag progress = new CompoundTag();
        progress.put(DELIVERIES, deliveries);
        // Both phases start unfinished; advance sets DELIVERED first and COLLECTED later.
        progress.putBoolean(DELIVERED, false);
        progress.putBoolean(COLLECTED, false);
        return progress;
    }

    @Override
    public LongList occupiedPositions(ServerLevel level, BlockPos position, CompoundTag preparation) {
        LongArrayList positions = new LongArrayList();
        for (BlockPos at : positions(position, preparation)) {
            positions.add(at.asLong());
        }
        return positions;
    }

    @Override
    public boolean advance(PackagedMachineOperation operation) {
        ServerLevel level = operation.level();
        CompoundTag progress = operation.progress();
        ListTag deliveries = progress.getList(DELIVERIES, Tag.TAG_COMPOUND);
        // A replaced or unloaded machine stalls the operation in either phase.
        if (!recognizes(level, operation.position())) {
            return false;
        }
        // Delivery phase, done once: every insertion is checked, then every count is checked, then
        // all insertions are made in the same call.
        if (!progress.getBoolean(DELIVERED)) {
            // Everything must be held for the operation and every slot must still take its share before anything moves.
            KeyCounter required = new KeyCounter();
            for (int index = 0; index < deliveries.size(); index++) {
                ItemStack stack = stack(level, deliveries.getCompound(index));
                IItemHandler handler = handler(level, operation.position(), deliveries.getCompound(index));
                // Each delivery must fit whole in its slot right now, or nothing is inserted on
                // this call.
                if (handler == null || !handler.insertItem(deliveries.getCompound(index).getInt("slot"), stack, true).isEmpty()) {
                    return false;
                }
                // Counts are summed per item, because one input may be split across several slots.
                required.add(AEItemKey.of(stack), stack.getCount());
            }
            for (Object2LongMap.Entry<AEKey> entry : required) {
                // Compared as a BigInteger, which is what available returns; e.g. 96 required
                // against 64 available throws.
                if (operation.available(entry.getKey()).compareTo(BigInteger.valueOf(entry.getLongValue())) < 0) {
                    throw new IllegalStateException("Packaged operation exceeds its owned inputs");
                }
            }
            for (int index = 0; index < deliveries.size(); index++) {
                CompoundTag delivery = deliveries.getCompound(index);
                ItemStack stack = stack(level, delivery);
                ItemStack rejected = handler(level, operation.position(), delivery).insertItem(delivery.getInt("slot"), stack.copy(), false);
                if (stack.getCount() > rejected.getCount()) {
                    // What the slot took is reported as delivered before the refusal check, so
                    // even a throw leaves the inserted part accounted for.
                    operation.delivered(AEItemKey.of(stack), stack.getCount() - rejected.getCount());
                }
                if (!rejected.isEmpty()) {
                    throw new IllegalStateException("Machine slot refused a simulated insertion");
                }
            }
            // Collection starts only on a later call, so the machine gets time to craft.
            progress.putBoolean(DELIVERED, true);
            operation.changed();
            return true;
        }

        // Collection phase: every non-empty slot of the machine and of the delivered-to parts is
        // either an input still waiting or output to take back.
        boolean moved = false;
        boolean inputsLeft = false;
        for (IItemHandler handler : handlers(operation)) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack present = handler.getStackInSlot(slot);
                if (present.isEmpty()) {
                    continue;
                }
                // Matching ignores counts and slots: any stack with the same item and components
                // as some delivery counts as an input left.
                if (isInput(level, deliveries, present)) {
                    inputsLeft = true;
                    continue;
                }
                // The whole stack present is extracted and reported as returned; if a handler
                // gives less, the rest waits for a later call.
                ItemStack extracted = handler.extractItem(slot, present.getCount(), false);
                if (!extracted.isEmpty()) {
                    operation.returned(AEItemKey.of(extracted), extracted.getCount());
                    moved = true;
                }
            }
        }
        // COLLECTED stays true across calls, so outputs taken earlier still count once the last
        // input is consumed.
        if (moved) {
            progress.putBoolean(COLLECTED, true);
            operation.changed();
        }
        // E.g. outputs are taken on one call while inputs remain; a later call that finds no
        // inputs and nothing new completes the operation.
        if (!inputsLeft && progress.getBoolean(COLLECTED)) {
            operation.complete();
            return true;
        }
        // Otherwise this returns true only when something moved on this call.
        return moved;
    }

    /**
     * Takes back the inputs still lying in the parts that remain; waits while any of their positions is not loaded.
     */
    @Override
    public boolean recoverRemoved(PackagedMachineOperation operation) {
        // Every position that may hold inputs must be loaded before anything is taken.
        for (BlockPos at : positions(operation.position(), operation.progress())) {
            if (!operation.level().isLoaded(at)) {
                return false;
            }
        }
        // Before delivery nothing was inserted, so there is nothing to recover.
        if (!operation.progress().getBoolean(DELIVERED)) {
            return true;
        }
        ListTag deliveries = operation.progress().getList(DELIVERIES, Tag.TAG_COMPOUND);
        for (IItemHandler handler : handlers(operation)) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack present = handler.getStackInSlot(slot);
                // Only stacks that match a delivery are taken, and any other stack is left in
                // place.
                if (!present.isEmpty() && isInput(operation.level(), deliveries, present)) {
                    ItemStack extracted = handler.extractItem(slot, present.getCount(), false);
                    if (!extracted.isEmpty()) {
                        operation.returned(AEItemKey.of(extracted), extracted.getCount());
                    }
                }
            }
        }
        return true;
    }

    /**
     * The machine's position, then each part that got an input, once.
     */
    private static ObjectList<BlockPos> positions(BlockPos position, CompoundTag progress) {
        // Duplicates are removed with a linear contains, which keeps the machine first and the
        // rest in order of first delivery.
        ObjectList<BlockPos> positions = new ObjectArrayList<>();
        positions.add(position);
        ListTag deliveries = progress.getList(DELIVERIES, Tag.TAG_COMPOUND);
        for (int index = 0; index < deliveries.size(); index++) {
            BlockPos at = at(position, deliveries.getCompound(index));
            if (!positions.contains(at)) {
                positions.add(at);
            }
        }
        return positions;
    }

    private static ObjectList<IItemHandler> handlers(PackagedMachineOperation operation) {
        ObjectList<IItemHandler> handlers = new ObjectArrayList<>();
        for (BlockPos at : positions(operation.position(), operation.progress())) {
            // Positions without an item handler are skipped here, whereas prepare fails on them.
            IItemHandler handler = operation.level().getCapability(Capabilities.ItemHandler.BLOCK, at, null);
            if (handler != null) {
                handlers.add(handler);
            }
        }
        return handlers;
    }

    private static @Nullable IItemHandler handler(ServerLevel level, BlockPos position, CompoundTag delivery) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, at(position, delivery), null);
    }

    private static boolean isInput(ServerLevel level, ListTag deliveries, ItemStack present) {
        for (int index = 0; index < deliveries.size(); index++) {
            // Each delivery's stack is parsed again on every call.
            if (ItemStack.isSameItemSameComponents(stack(level, deliveries.getCompound(index)), present)) {
                return true;
            }
        }
        return false;
    }

    private static ItemStack stack(ServerLevel level, CompoundTag delivery) {
        // parseOptional gives an empty stack when the tag is empty or cannot be read.
        return ItemStack.parseOptional(level.registryAccess(), delivery.getCompound("stack"));
    }

    private static BlockPos at(BlockPos position, CompoundTag delivery) {
        int[] offset = delivery.getIntArray("offset");
        // An offset that is not three ints falls back to the machine; the machine's own deliveries
        // carry 0, 0, 0.
        return offset.length == 3 ? position.offset(offset[0], offset[1], offset[2]) : position;
    }

    private static @Nullable ResourceLocation blockId(ServerLevel level, BlockPos position) {
        return BuiltInRegistries.BLOCK.getKey(level.getBlockState(position).getBlock());
    }
}
