/*
 * Runs Astral Sorcery altar crafting as a packaged machine operation, storing all of its state in
 * the operation's progress tag. prepare checks that the altar is idle and empty, asks
 * AstralRecipePlanner for a plan, and saves the planned grid, relay, additional, returns,
 * slot_returns and outputs stacks with the delivered flag cleared. Each advance call then either
 * delivers the inputs into the altar, the focus relays, floating item entities and nearby chalices
 * and starts the craft, or, once the flag is set, checks the results and hands outputs and
 * remainders back. recoverRemoved undoes a started operation by pulling every recorded item, owned
 * entity and chalice deposit back out.
 */
package com.cyledex.data_energistics.integration.magic.astral.packaged;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineAdapter;
import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineOperation;
import com.cyledex.data_energistics.api.crafting.packaged.PackagedPatternInputCompletion;
import com.cyledex.data_energistics.common.crafting.packaged.execution.PackagedEntityCapture;
import com.cyledex.data_energistics.common.crafting.packaged.recipe.PackagedOutputMatching;
import com.cyledex.data_energistics.common.world.packaged.PackagedRecoveryJournal;
import com.cyledex.data_energistics.integration.magic.astral.AstralLiquidSupplyTransaction;

import hellfirepvp.astralsorcery.common.entity.item.ItemEntityAltarInput;
import hellfirepvp.astralsorcery.common.lib.RecipeTypesAS;
import hellfirepvp.astralsorcery.common.recipe.altar.AltarRecipe;
import hellfirepvp.astralsorcery.common.tile.TileAltar;
import hellfirepvp.astralsorcery.common.tile.TileChalice;
import hellfirepvp.astralsorcery.common.tile.TileFocusRelay;
import hellfirepvp.astralsorcery.common.util.inventory.InventoryView;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.math.BigInteger;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jspecify.annotations.Nullable;

public final class AstralMachineAdapter
        implements PackagedMachineAdapter, PackagedPatternInputCompletion {
    /**
     * Used both as the chunk radius that must be loaded around the altar and as the growth of the
     * box searched for owned item entities.
     */
    private static final int ALTAR_LOADED_RADIUS = 8;
    /**
     * Progress key that splits the operation into phases: false after prepare, true once inputs
     * are placed, and false again after a successful collection.
     */
    private static final String DELIVERED = "delivered";
    private static final ResourceLocation RECIPE_TYPE =
            ResourceLocation.fromNamespaceAndPath("astralsorcery", "altar_crafting");
    private static final ResourceLocation ALTAR_ILLUMINATION =
            ResourceLocation.fromNamespaceAndPath("astralsorcery", "altar_illumination");
    private static final ResourceLocation ALTAR_RESONANCE =
            ResourceLocation.fromNamespaceAndPath("astralsorcery", "altar_resonance");
    private static final ResourceLocation ALTAR_LUMINANCE =
            ResourceLocation.fromNamespaceAndPath("astralsorcery", "altar_luminance");
    private static final ResourceLocation ALTAR_RADIANCE =
            ResourceLocation.fromNamespaceAndPath("astralsorcery", "altar_radiance");
    /**
     * Item ids of the four altar tiers offered as workstations. The same set instance is returned
     * on every call.
     */
    private static final ObjectSet<ResourceLocation> ALTAR_WORKSTATIONS = ObjectSet.of(
            ALTAR_ILLUMINATION,
            ALTAR_RESONANCE,
            ALTAR_LUMINANCE,
            ALTAR_RADIANCE);

    @Override
    public ResourceLocation id() {
        return Data_Energistics.id("astral_sorcery_altar_crafting");
    }

    @Override
    public ObjectSet<ResourceLocation> recipeTypes() {
        return ObjectSet.of(RECIPE_TYPE);
    }

    @Override
    public ObjectSet<ResourceLocation> workstationItemIds() {
        return ALTAR_WORKSTATIONS;
    }

    @Override
    public @Nullable ItemStack completeEncoding(
            ServerLevel level,
            ResourceLocation recipeId,
            ItemStack encodedPattern) {
        return AstralPatternEncoding.complete(level, recipeId, encodedPattern);
    }

    @Override
    public @Nullable ObjectList<GenericStack> completePatternInputs(
            ServerLevel level,
            ResourceLocation recipeId,
            ObjectList<GenericStack> inputs) {
        return AstralPatternEncoding.completeInputs(level, recipeId, inputs);
    }

    /**
     * Checks isLoaded first so that an unloaded position gives false instead of being looked up.
     */
    @Override
    public boolean recognizes(ServerLevel level, BlockPos position) {
        if (!level.isLoaded(position)) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(position);
        return blockEntity instanceof TileAltar;
    }

    @Override
    public boolean supportsRecipe(
            ServerLevel level,
            BlockPos position,
            ResourceLocation recipeTypeId,
            ResourceLocation recipeId) {
        return this.recipeTypes().contains(recipeTypeId)
                && this.recognizes(level, position)
                && altarRecipe(level, recipeId) != null;
    }

    /**
     * Accepts only single crafts. A request of 1 gives 1, and any other count, including 0 or 4,
     * gives 0.
     */
    @Override
    public long batchCapacity(
            ServerLevel level,
            BlockPos position,
            Direction face,
            ResourceLocation recipeId,
            IPatternDetails pattern,
            KeyCounter[] prototype,
            long requestedCount) {
        return requestedCount == 1L
                ? 1L
                : 0L;
    }

    @Override
    public @Nullable CompoundTag prepare(
            ServerLevel level,
            BlockPos position,
            Direction face,
            ResourceLocation recipeId,
            IPatternDetails pattern,
            KeyCounter[] inputs) {
        return prepareAltar(level, position, recipeId, pattern, inputs);
    }

    /**
     * Lists the altar position plus one position for each focus relay the plan actually uses.
     * Relay slot indexes map to offsets through TileAltar.getRelayGridOffsets, and a slot with no
     * offset is skipped. For example, a 25-entry relay list with only slot 3 filled yields two
     * positions.
     */
    @Override
    public LongList occupiedPositions(
            ServerLevel level,
            BlockPos position,
            CompoundTag preparation) {
        LongArrayList positions = new LongArrayList();
        positions.add(position.asLong());

        ListTag relay = preparation.getList("relay", Tag.TAG_COMPOUND);
        Map<Integer, BlockPos> offsets = TileAltar.getRelayGridOffsets();
        for (int slot = 0; slot < relay.size(); slot++) {
            ItemStack stack = ItemStack.parseOptional(level.registryAccess(), relay.getCompound(slot));
            if (!stack.isEmpty()) {
                BlockPos offset = offsets.get(slot);
                if (offset != null) {
                    positions.add(position.offset(offset).asLong());
                }
            }
        }
        return positions;
    }

    @Override
    public boolean advance(PackagedMachineOperation operation) {
        return advanceAltar(operation);
    }

    /**
     * Returns false, with nothing changed, while any occupied block or recorded chalice position
     * is unloaded. After that it marks the recovery journal entry as observed and aborts the altar
     * craft, and only then inspects the inventories.
     */
    @Override
    public boolean recoverRemoved(PackagedMachineOperation operation) {
        ServerLevel level = operation.level();
        for (long occupied : occupiedPositions(level, operation.position(), operation.progress())) {
            if (!level.isLoaded(BlockPos.of(occupied))) {
                return false;
            }
        }
        ListTag fluidDeposits = operation.progress().getList("pattern_fluid_deposits", Tag.TAG_COMPOUND);
        for (int slot = 0; slot < fluidDeposits.size(); slot++) {
            if (!level.isLoaded(BlockPos.of(fluidDeposits.getCompound(slot).getLong("position")))) {
                return false;
            }
        }
        CompoundTag evidence = PackagedRecoveryJournal.get(level).read(operation.id());
        evidence.putBoolean("observed", true);
        PackagedRecoveryJournal.get(level).write(operation.id(), evidence);

        // Gathers the altar inventory and the inventory of each relay the plan filled. If the
        // altar block entity is gone, this list stays empty and only the entities and fluids below
        // are recovered.
        ObjectList<InventoryView> inventories = new ObjectArrayList<>();
        if (level.getBlockEntity(operation.position()) instanceof TileAltar altar) {
            altar.abortCrafting();
            inventories.add(altar.getTileData().getAltarInventory());
            ListTag relay = operation.progress().getList("relay", Tag.TAG_COMPOUND);
            Map<Integer, BlockPos> offsets = TileAltar.getRelayGridOffsets();
            for (int slot = 0; slot < relay.size(); slot++) {
                if (!ItemStack.parseOptional(level.registryAccess(), relay.getCompound(slot)).isEmpty()) {
                    BlockPos offset = offsets.get(slot);
                    if (offset == null
                            || !(level.getBlockEntity(operation.position().offset(offset)) instanceof TileFocusRelay focusRelay)) {
                        continue;
                    }
                    inventories.add(focusRelay.getTileData().getInventory());
                }
            }
        }
        // The first pass only checks contents. Any slot holding an item not covered by the saved
        // plan makes recovery return false before anything is extracted, so recovery never removes
        // only part of the contents.
        ObjectList<ItemStack> known = knownAssets(operation);
        for (InventoryView inventory : inventories) {
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                ItemStack present = inventory.getStackInSlot(slot);
                if (!present.isEmpty() && !knownAsset(known, present)) {
                    return false;
                }
            }
        }

        // The second pass extracts every non-empty slot in full and reports it as returned. A
        // short extraction throws instead of leaving the counts inconsistent.
        for (InventoryView inventory : inventories) {
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                ItemStack present = inventory.getStackInSlot(slot);
                if (present.isEmpty()) {
                    continue;
                }
                ItemStack extracted = inventory.extractItem(slot, present.getCount(), false);
                if (extracted.isEmpty() || extracted.getCount() != present.getCount()) {
                    throw new IllegalStateException("Astral recovery extraction was incomplete");
                }
                operation.returned(AEItemKey.of(extracted), extracted.getCount());
            }
        }

        // Every owned entity is returned and discarded here, including floating additional inputs
        // as well as outputs, because the craft is being abandoned.
        for (ItemEntity entity : ownedEntities(operation)) {
            ItemStack stack = entity.getItem().copy();
            if (!stack.isEmpty()) {
                operation.returned(AEItemKey.of(stack), stack.getCount());
            }
            entity.discard();
        }
        recoverPatternFluidDeposits(operation, fluidDeposits);
        return true;
    }

    /**
     * Yields null for any reason the altar cannot take this craft: the structure is missing, a
     * recipe is active, the inventory is not empty, the recipe is unknown, the planner refuses, or
     * the relays are not ready.
     */
    private @Nullable CompoundTag prepareAltar(
            ServerLevel level,
            BlockPos position,
            ResourceLocation recipeId,
            IPatternDetails pattern,
            KeyCounter[] inputs) {
        TileAltar altar = altarLayout(level, position);
        if (altar == null
                || altar.getTileData().getActiveRecipe().isPresent()
                || !empty(altar.getTileData().getAltarInventory())) {
            return null;
        }
        RecipeHolder<AltarRecipe> holder = altarRecipe(level, recipeId);
        if (holder == null) {
            return null;
        }
        AltarRecipe recipe = holder.value();
        AstralRecipePlanner.AstralAltarPlan plan =
                AstralRecipePlanner.plan(level, recipe, pattern, inputs);
        // emptyRelaySlots requires a focus relay to exist, empty, at each planned relay slot.
        // allRelaySlotsEmpty also rejects leftover items in relays the plan does not use.
        if (plan == null
                || !emptyRelaySlots(level, position, plan.relay())
                || !allRelaySlotsEmpty(level, position)) {
            return null;
        }

        // Each list is saved slot by slot, empty stacks included, so later index-based reads of
        // grid (9 entries) and relay (25 entries) line up with altar slots and relay offsets.
        CompoundTag progress = new CompoundTag();
        saveStacks(progress, "grid", plan.grid(), level);
        saveStacks(progress, "relay", plan.relay(), level);
        saveStacks(progress, "additional", plan.additional(), level);
        saveStacks(progress, "returns", plan.returns(), level);
        saveStacks(progress, "slot_returns", plan.slotReturns(), level);
        saveStacks(progress, "outputs", plan.outputs(), level);
        progress.putBoolean(DELIVERED, false);
        return progress;
    }

    /**
     * Returns false without changing anything whenever it must wait: the altar layout is gone, a
     * recipe is still running, or the results do not yet match.
     */
    private boolean advanceAltar(PackagedMachineOperation operation) {
        TileAltar altar = altarLayout(operation.level(), operation.position());
        if (altar == null) {
            return false;
        }
        // Delivered phase. Once no recipe is active, the code decides whether the craft finished
        // or stopped without consuming its inputs.
        if (operation.progress().getBoolean(DELIVERED)) {
            if (altar.getTileData().getActiveRecipe().isPresent()) {
                return false;
            }
            // Owned item entities that are not altar inputs mean the altar dropped its result, so
            // collection is attempted straight away.
            if (hasOwnedOutputEntities(operation)) {
                if (collectAltar(operation, altar)) {
                    clearPatternFluidDeposits(operation);
                    operation.progress().putBoolean(DELIVERED, false);
                    operation.changed();
                    operation.complete();
                    return true;
                }
                return false;
            }
            // When the prepared grid and relay stacks still sit exactly where they were put, or
            // there were none to check, the craft is taken as not having run and is started again.
            if (!hasPreparedPhysicalInputs(operation) || preparedInputsPresent(operation, altar)) {
                return restartAltar(operation, altar);
            }
            // Inputs changed but no output entity exists. Collection then succeeds only if the
            // expected outputs are fully matched by what remains in the slots.
            if (collectAltar(operation, altar)) {
                clearPatternFluidDeposits(operation);
                operation.progress().putBoolean(DELIVERED, false);
                operation.changed();
                operation.complete();
                return true;
            } else {
                return false;
            }
        }
        if (altar.getTileData().getActiveRecipe().isPresent()) {
            return false;
        }
        return deliverAltar(operation, altar);
    }

    /**
     * Re-validates the layout against the saved plan, because the world may have changed since
     * prepare. It also confirms the operation owns enough of every item before placing anything.
     */
    private boolean deliverAltar(PackagedMachineOperation operation, TileAltar altar) {
        CompoundTag progress = operation.progress();
        ObjectList<ItemStack> grid = readStacks(operation, "grid");
        ObjectList<ItemStack> relay = readStacks(operation, "relay");
        ObjectList<ItemStack> additional = readStacks(operation, "additional");
        RecipeHolder<AltarRecipe> recipe = altarRecipe(operation.level(), operation.recipeId());
        if (grid.size() != 9
                || relay.size() != 25
                || !empty(altar.getTileData().getAltarInventory())
                || !emptyRelaySlots(operation.level(), operation.position(), relay)
                || !allRelaySlotsEmpty(operation.level(), operation.position())) {
            return false;
        }
        if (recipe == null) {
            return false;
        }

        // Sums the counts across all three input lists per key. Two grid slots of 4 stone and a
        // relay of 1 stone therefore require 9 stone in one check.
        KeyCounter required = new KeyCounter();
        for (ItemStack stack : grid) {
            if (!stack.isEmpty()) {
                required.add(AEItemKey.of(stack), stack.getCount());
            }
        }
        for (ItemStack stack : relay) {
            if (!stack.isEmpty()) {
                required.add(AEItemKey.of(stack), stack.getCount());
            }
        }
        for (ItemStack stack : additional) {
            if (!stack.isEmpty()) {
                required.add(AEItemKey.of(stack), stack.getCount());
            }
        }
        requireAvailable(operation, required);

        InventoryView altarInventory = altar.getTileData().getAltarInventory();
        // Grid stacks go into altar slots by index. Each relay stack goes into slot 0 of the focus
        // relay at its offset.
        for (int slot = 0; slot < grid.size(); slot++) {
            insert(operation, altarInventory, slot, grid.get(slot));
        }
        Map<Integer, BlockPos> offsets = TileAltar.getRelayGridOffsets();
        for (int slot = 0; slot < relay.size(); slot++) {
            ItemStack stack = relay.get(slot);
            if (stack.isEmpty()) {
                continue;
            }
            BlockPos offset = offsets.get(slot);
            if (offset == null
                    || !(operation.level().getBlockEntity(operation.position().offset(offset)) instanceof TileFocusRelay focusRelay)) {
                return false;
            }
            insert(operation, focusRelay.getTileData().getInventory(), 0, stack);
        }
        for (ItemStack stack : additional) {
            spawnAdditional(operation, stack);
        }
        deliverOptionalFluidInputs(operation, recipe.value());
        // The flag is set and saved before the start attempt. If the recipe does not match yet,
        // later advance calls reach restartAltar instead of delivering twice.
        progress.putBoolean(DELIVERED, true);
        operation.changed();
        if (startableAltar(operation, altar)) {
            startAltar(operation, altar);
        }
        return true;
    }

    /**
     * Chalice fluids are optional. Only fluids the operation owns are used, capped at the recipe's
     * required amount. The whole available amount leaves the owned pool: the deposited part goes
     * into chalices, and the rest is marked delivered and returned at once. For example, with 1500
     * available, 1000 required and chalices that take only 600, 600 is deposited and 900 is
     * returned.
     */
    private static void deliverOptionalFluidInputs(
            PackagedMachineOperation operation,
            AltarRecipe recipe) {
        for (AEFluidKey key : AstralRecipePlanner.acceptedFluidKeys(recipe)) {
            BigInteger available = operation.available(key);
            if (available.signum() <= 0) {
                continue;
            }
            long required = AstralRecipePlanner.requiredFluidAmount(recipe, key);
            // longValueExact throws ArithmeticException if the available amount does not fit in a
            // long.
            long remaining = Math.min(available.longValueExact(), required);
            long deposited = 0L;
            while (deposited < remaining) {
                // Offers at most Integer.MAX_VALUE per pass because fluid stacks carry an int
                // amount. A fresh transaction is used for each pass.
                int offered = (int) Math.min(remaining - deposited, Integer.MAX_VALUE);
                AstralLiquidSupplyTransaction transaction = new AstralLiquidSupplyTransaction();
                ObjectList<AstralLiquidSupplyTransaction.ChaliceDeposit> fills =
                        transaction.depositToChalices(
                                operation.level(),
                                operation.position(),
                                key.toStack(offered));
                int inserted = 0;
                // Each chalice fill is counted as delivered and persisted on its own, so recovery
                // can drain exactly that amount from that chalice.
                for (AstralLiquidSupplyTransaction.ChaliceDeposit fill : fills) {
                    operation.delivered(key, fill.amount());
                    recordPatternFluidDeposit(operation, key, fill.position(), fill.amount());
                    inserted = Math.addExact(inserted, fill.amount());
                }
                deposited = Math.addExact(deposited, inserted);
                if (inserted < offered) {
                    // The chalices took less than offered; the rest is returned below.
                    break;
                }
            }
            long returned = available.longValueExact() - deposited;
            if (returned > 0L) {
                operation.delivered(key, returned);
                operation.returned(key, returned);
            }
        }
    }

    /**
     * Appends one entry holding the chalice position and the fluid amount. CompoundTag.getList
     * returns a new detached list when the key is absent, so the list is put back each time.
     */
    private static void recordPatternFluidDeposit(
            PackagedMachineOperation operation,
            AEFluidKey key,
            long position,
            int amount) {
        ListTag deposits = operation.progress()
                .getList("pattern_fluid_deposits", Tag.TAG_COMPOUND);
        CompoundTag entry = new CompoundTag();
        entry.putLong("position", position);
        entry.put("stack", GenericStack.writeTag(
                operation.level().registryAccess(),
                new GenericStack(key, amount)));
        deposits.add(entry);
        operation.progress().put("pattern_fluid_deposits", deposits);
        operation.changed();
    }

    /**
     * Drains each recorded deposit back out of its chalice. Malformed entries throw, and an amount
     * outside 1 to Integer.MAX_VALUE counts as malformed. A position with no chalice is skipped
     * without a return. A drain may return less than recorded, and only the amount actually
     * drained is reported. The list is emptied afterwards so deposits are not drained twice.
     */
    private static void recoverPatternFluidDeposits(
            PackagedMachineOperation operation,
            ListTag deposits) {
        for (int index = 0; index < deposits.size(); index++) {
            CompoundTag entry = deposits.getCompound(index);
            GenericStack stack = GenericStack.readTag(
                    operation.level().registryAccess(), entry.getCompound("stack"));
            if (stack == null
                    || !(stack.what() instanceof AEFluidKey key)
                    || stack.amount() <= 0L
                    || stack.amount() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Invalid persisted Astral chalice deposit");
            }
            BlockPos position = BlockPos.of(entry.getLong("position"));
            if (!(operation.level().getBlockEntity(position) instanceof TileChalice chalice)) {
                continue;
            }
            FluidStack requested = key.toStack((int) stack.amount());
            FluidStack drained = chalice.getTankView().drain(requested, IFluidHandler.FluidAction.EXECUTE);
            // A drain that returns a different fluid or more than was requested throws instead of
            // misreporting returns.
            if (!drained.isEmpty()
                    && (!FluidStack.isSameFluidSameComponents(requested, drained)
                        || drained.getAmount() > requested.getAmount())) {
                throw new IllegalStateException(
                        "Astral chalice returned an invalid fluid during packaged recovery");
            }
            if (!drained.isEmpty()) {
                operation.returned(key, drained.getAmount());
            }
        }
        deposits.clear();
        operation.progress().put("pattern_fluid_deposits", deposits);
        operation.changed();
    }

    /**
     * Called after a successful collection, when the chalice fluid counts as used. Clearing the
     * record keeps a later recovery from draining it.
     */
    private static void clearPatternFluidDeposits(PackagedMachineOperation operation) {
        operation.progress().put("pattern_fluid_deposits", new ListTag());
        operation.changed();
    }

    private boolean restartAltar(
            PackagedMachineOperation operation,
            TileAltar altar) {
        return startableAltar(operation, altar) && startAltar(operation, altar);
    }

    /**
     * Only grid and relay stacks count. Floating additional items and fluids are not checked when
     * deciding whether to restart.
     */
    private static boolean hasPreparedPhysicalInputs(PackagedMachineOperation operation) {
        for (ItemStack stack : readStacks(operation, "grid")) {
            if (!stack.isEmpty()) {
                return true;
            }
        }
        for (ItemStack stack : readStacks(operation, "relay")) {
            if (!stack.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires an exact slot-by-slot match, item, components and count, with empty matching only
     * empty. A plan whose list sizes are not 9 and 25 never matches.
     */
    private static boolean preparedInputsPresent(
            PackagedMachineOperation operation,
            TileAltar altar) {
        ObjectList<ItemStack> grid = readStacks(operation, "grid");
        ObjectList<ItemStack> relay = readStacks(operation, "relay");
        if (grid.size() != 9 || relay.size() != 25) {
            return false;
        }
        InventoryView altarInventory = altar.getTileData().getAltarInventory();
        for (int slot = 0; slot < grid.size(); slot++) {
            if (!ItemStack.matches(grid.get(slot), altarInventory.getStackInSlot(slot))) {
                return false;
            }
        }
        for (int slot = 0; slot < relay.size(); slot++) {
            if (!ItemStack.matches(
                    relay.get(slot), relayStack(operation.level(), operation.position(), slot))) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasOwnedOutputEntities(PackagedMachineOperation operation) {
        for (ItemEntity entity : ownedEntities(operation)) {
            if (!isAltarInput(operation, entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the altar's crafting input under the operation id and asks the recipe whether it
     * matches. Because an unknown recipe gives false, the altar is never started with a recipe
     * that no longer exists.
     */
    private boolean startableAltar(PackagedMachineOperation operation, TileAltar altar) {
        RecipeHolder<AltarRecipe> holder = altarRecipe(operation.level(), operation.recipeId());
        return holder != null
                && holder.value().matches(altar.createInput(operation.level(), operation.id()), operation.level());
    }

    /**
     * Succeeds only if the altar reports an active recipe with the operation's recipe id after
     * startCrafting, so a start that silently fails returns false.
     */
    private boolean startAltar(
            PackagedMachineOperation operation,
            TileAltar altar) {
        RecipeHolder<AltarRecipe> holder = altarRecipe(operation.level(), operation.recipeId());
        if (holder == null) {
            return false;
        }
        altar.startCrafting(holder, operation.id());
        return altar.getTileData().getActiveRecipe()
                .map(active -> operation.recipeId().equals(active.getRecipeId()))
                .orElse(false);
    }

    /**
     * Builds the actual results in a fixed order: 9 altar slots, then relay slots, then owned
     * non-input entities. These are compared to the saved outputs before anything is removed.
     * Relay slot s uses slot_returns index 9 + s, so relay slot 4 reads index 13. A relay slot is
     * added only when something is expected or present.
     */
    private boolean collectAltar(
            PackagedMachineOperation operation,
            TileAltar altar) {
        ObjectList<ItemStack> expected = readStacks(operation, "outputs");
        ObjectList<ItemStack> actual = new ObjectArrayList<>();
        ObjectList<ItemStack> returns = readStacks(operation, "slot_returns");
        InventoryView altarInventory = altar.getTileData().getAltarInventory();
        // readPresent throws if a slot holds something unplanned or a planned remainder changed.
        // An empty planned slot that stays empty adds an empty stack.
        for (int slot = 0; slot < 9; slot++) {
            ItemStack expectedReturn = slot < returns.size() ? returns.get(slot) : ItemStack.EMPTY;
            actual.add(readPresent(expectedReturn, altarInventory, slot));
        }
        Map<Integer, BlockPos> offsets = TileAltar.getRelayGridOffsets();
        int returnSlot = 9;
        for (int slot = 0; slot < 25; slot++) {
            ItemStack expectedReturn = returnSlot < returns.size() ? returns.get(returnSlot) : ItemStack.EMPTY;
            ItemStack present = ItemStack.EMPTY;
            BlockPos offset = offsets.get(slot);
            if (offset != null
                    && operation.level().getBlockEntity(operation.position().offset(offset)) instanceof TileFocusRelay relay) {
                present = relay.getTileData().getInventory().getStackInSlot(0);
            }
            if (!expectedReturn.isEmpty() || !present.isEmpty()) {
                actual.add(present);
            }
            returnSlot++;
        }
        for (ItemEntity entity : ownedEntities(operation)) {
            if (!isAltarInput(operation, entity)) {
                actual.add(entity.getItem().copy());
            }
        }
        // acceptsPartial failing means the results can never become valid, which is an error.
        // matches failing means they are not complete yet, and the code waits.
        if (!PackagedOutputMatching.acceptsPartial(operation, expected, actual)) {
            throw new IllegalStateException("Unexpected Astral altar output");
        }
        if (!PackagedOutputMatching.matches(operation, expected, actual)) {
            return false;
        }

        // Extraction starts only after the full match. Each slot must hold exactly its planned
        // remainder, and each remainder and output entity is reported as returned.
        for (int slot = 0; slot < 9; slot++) {
            harvestExpected(
                    operation,
                    altarInventory,
                    slot,
                    slot < returns.size() ? returns.get(slot) : ItemStack.EMPTY);
        }
        returnSlot = 9;
        for (int slot = 0; slot < 25; slot++) {
            ItemStack expectedReturn = returnSlot < returns.size() ? returns.get(returnSlot) : ItemStack.EMPTY;
            BlockPos offset = offsets.get(slot);
            if (offset != null
                    && operation.level().getBlockEntity(operation.position().offset(offset)) instanceof TileFocusRelay relay) {
                harvestExpected(operation, relay.getTileData().getInventory(), 0, expectedReturn);
            }
            returnSlot++;
        }
        for (ItemEntity entity : ownedEntities(operation)) {
            if (!isAltarInput(operation, entity)) {
                ItemStack stack = entity.getItem().copy();
                entity.discard();
                operation.returned(AEItemKey.of(stack), stack.getCount());
            }
        }
        return true;
    }

    /**
     * Places the stack one block above the altar centre as a weightless item entity that does not
     * despawn and has no pickup delay. It is added under PackagedEntityCapture with the operation
     * id, the same id ownedEntities filters by. Its UUID is recorded so isAltarInput keeps it out
     * of the output count.
     */
    private static void spawnAdditional(PackagedMachineOperation operation, ItemStack stack) {
        Vec3 position = operation.position().getCenter().add(0.0, 1.0, 0.0);
        ItemEntity entity = new ItemEntity(operation.level(), position.x, position.y, position.z, stack.copy(), 0.0, 0.0, 0.0);
        entity.setNoGravity(true);
        entity.setUnlimitedLifetime();
        entity.setPickUpDelay(0);
        PackagedEntityCapture.run(operation.level(), operation.id(), () -> {
            if (!operation.level().addFreshEntity(entity)) {
                throw new IllegalStateException("Astral altar input entity was rejected");
            }
        });
        operation.delivered(AEItemKey.of(stack), stack.getCount());

        ListTag ids = operation.progress().getList("additional_entities", Tag.TAG_COMPOUND);
        CompoundTag encoded = new CompoundTag();
        encoded.putUUID("id", entity.getUUID());
        ids.add(encoded);
        operation.progress().put("additional_entities", ids);
        operation.changed();
    }

    /**
     * A simulated insert runs first. A stack the slot would not fully take is skipped without
     * being placed, so partial stacks are never left in a slot. The real insert records what went
     * in before throwing if it still refused some.
     */
    private static void insert(PackagedMachineOperation operation, InventoryView inventory, int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        if (!inventory.insertItem(slot, stack.copy(), true).isEmpty()) {
            return;
        }
        ItemStack rejected = inventory.insertItem(slot, stack.copy(), false);
        int delivered = stack.getCount() - rejected.getCount();
        if (delivered > 0) {
            operation.delivered(AEItemKey.of(stack), delivered);
        }
        if (!rejected.isEmpty()) {
            throw new IllegalStateException("Astral inventory refused a simulated insertion");
        }
    }

    /**
     * An empty expectation requires an empty slot. Otherwise the slot must hold exactly the
     * expected stack, and all of it is extracted and returned.
     */
    private static void harvestExpected(
            PackagedMachineOperation operation,
            InventoryView inventory,
            int slot,
            ItemStack expected) {
        ItemStack present = inventory.getStackInSlot(slot);
        if (expected.isEmpty()) {
            if (!present.isEmpty()) {
                throw new IllegalStateException("Unexpected Astral machine remainder");
            }
            return;
        }
        if (!ItemStack.matches(expected, present)) {
            throw new IllegalStateException("Astral machine remainder changed");
        }
        ItemStack extracted = inventory.extractItem(slot, present.getCount(), false);
        if (!ItemStack.matches(expected, extracted)) {
            throw new IllegalStateException("Astral remainder extraction was incomplete");
        }
        operation.returned(AEItemKey.of(extracted), extracted.getCount());
    }

    /**
     * Performs the same checks as harvestExpected without extracting, and gives a copy so the
     * matching step cannot change the slot.
     */
    private static ItemStack readPresent(ItemStack expected, InventoryView inventory, int slot) {
        ItemStack present = inventory.getStackInSlot(slot);
        if (expected.isEmpty() && !present.isEmpty()) {
            throw new IllegalStateException("Unexpected Astral altar slot content");
        }
        if (!expected.isEmpty() && !ItemStack.matches(expected, present)) {
            throw new IllegalStateException("Astral altar remainder changed");
        }
        return present.copy();
    }

    /**
     * Compares through BigInteger because owned amounts may exceed a long. Any single key that
     * falls short aborts with an exception.
     */
    private static void requireAvailable(PackagedMachineOperation operation, KeyCounter required) {
        for (Object2LongMap.Entry<AEKey> entry : required) {
            if (operation.available(entry.getKey()).compareTo(BigInteger.valueOf(entry.getLongValue())) < 0) {
                throw new IllegalStateException("Astral packaged operation exceeds owned inputs");
            }
        }
    }

    /**
     * The altar counts only when the block is an altar, every chunk within 8 blocks is loaded, and
     * the multiblock structure is complete.
     */
    private @Nullable TileAltar altarLayout(ServerLevel level, BlockPos position) {
        if (!this.recognizes(level, position) || !loadedRadius(level, position, ALTAR_LOADED_RADIUS)) {
            return null;
        }
        return level.getBlockEntity(position) instanceof TileAltar altar && altar.hasStructure()
                ? altar
                : null;
    }

    /**
     * Converts block coordinates to chunk coordinates with >> 4, which floors negative values too.
     * For example, centre x = -3 with radius 8 covers chunk x from -11 >> 4 = -1 to 5 >> 4 = 0.
     */
    private static boolean loadedRadius(ServerLevel level, BlockPos center, int radius) {
        for (int chunkX = (center.getX() - radius) >> 4; chunkX <= (center.getX() + radius) >> 4; chunkX++) {
            for (int chunkZ = (center.getZ() - radius) >> 4; chunkZ <= (center.getZ() + radius) >> 4; chunkZ++) {
                if (!level.hasChunk(chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean empty(InventoryView inventory) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            if (!inventory.getStackInSlot(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static boolean emptyRelaySlots(
            ServerLevel level,
            BlockPos position,
            ObjectList<ItemStack> relay) {
        Map<Integer, BlockPos> offsets = TileAltar.getRelayGridOffsets();
        for (int slot = 0; slot < relay.size(); slot++) {
            if (relay.get(slot).isEmpty()) {
                continue;
            }
            BlockPos offset = offsets.get(slot);
            if (offset == null
                    || !(level.getBlockEntity(position.offset(offset)) instanceof TileFocusRelay focusRelay)
                    || !empty(focusRelay.getTileData().getInventory())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike emptyRelaySlots, this ignores offsets with no focus relay and fails only if some
     * existing relay holds items.
     */
    private static boolean allRelaySlotsEmpty(ServerLevel level, BlockPos position) {
        for (BlockPos offset : TileAltar.getRelayGridOffsets().values()) {
            if (level.getBlockEntity(position.offset(offset)) instanceof TileFocusRelay relay
                    && !empty(relay.getTileData().getInventory())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies relay slot 0 so callers can compare it without sharing the live stack. A missing
     * offset or relay gives EMPTY.
     */
    private static ItemStack relayStack(ServerLevel level, BlockPos position, int slot) {
        BlockPos offset = TileAltar.getRelayGridOffsets().get(slot);
        return offset != null
                && level.getBlockEntity(position.offset(offset)) instanceof TileFocusRelay relay
                ? relay.getTileData().getInventory().getStackInSlot(0).copy()
                : ItemStack.EMPTY;
    }

    /**
     * Resolves the id to an altar crafting recipe and re-wraps it with the typed holder. Any other
     * recipe or type gives null.
     */
    private static @Nullable RecipeHolder<AltarRecipe> altarRecipe(
            ServerLevel level,
            ResourceLocation id) {
        Optional<RecipeHolder<?>> holder = level.getRecipeManager().byKey(id);
        return holder.isPresent()
                && holder.get().value() instanceof AltarRecipe recipe
                && recipe.getType() == RecipeTypesAS.ALTAR_CRAFTING_TYPE.get()
                ? new RecipeHolder<>(holder.get().id(), recipe)
                : null;
    }

    /**
     * Searches the altar block box grown by 8 on every side, which is 17 blocks per axis, for
     * items owned by this operation.
     */
    private static ObjectList<ItemEntity> ownedEntities(PackagedMachineOperation operation) {
        ObjectArrayList<ItemEntity> result = new ObjectArrayList<>();
        result.addAll(operation.level().getEntitiesOfClass(
                ItemEntity.class,
                new AABB(operation.position()).inflate(ALTAR_LOADED_RADIUS),
                item -> PackagedEntityCapture.ownedBy(item, operation.id())));
        return result;
    }

    /**
     * An entity is an input if Astral Sorcery created it as an altar input, or if its UUID is
     * listed in additional_entities.
     */
    private static boolean isAltarInput(
            PackagedMachineOperation operation,
            ItemEntity entity) {
        if (entity instanceof ItemEntityAltarInput) {
            return true;
        }
        ListTag ids = operation.progress().getList("additional_entities", Tag.TAG_COMPOUND);
        for (int index = 0; index < ids.size(); index++) {
            if (ids.getCompound(index).hasUUID("id")
                    && ids.getCompound(index).getUUID("id").equals(entity.getUUID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flattens every saved list into one pool, which recovery uses to decide whether an item may
     * be taken back.
     */
    private static ObjectList<ItemStack> knownAssets(PackagedMachineOperation operation) {
        ObjectArrayList<ItemStack> result = new ObjectArrayList<>();
        for (String key : new String[] {"grid", "relay", "additional", "returns", "slot_returns", "outputs"}) {
            result.addAll(readStacks(operation, key));
        }
        return result;
    }

    /**
     * Each known stack is checked on its own. With known 16 stone, a slot of 10 stone passes, but
     * 20 stone fails even against two known entries of 10.
     */
    private static boolean knownAsset(ObjectList<ItemStack> known, ItemStack actual) {
        for (ItemStack expected : known) {
            if (ItemStack.isSameItemSameComponents(expected, actual)
                    && actual.getCount() <= expected.getCount()) {
                return true;
            }
        }
        return false;
    }

    private static void saveStacks(
            CompoundTag progress,
            String key,
            ObjectList<ItemStack> stacks,
            ServerLevel level) {
        ListTag list = new ListTag();
        for (ItemStack stack : stacks) {
            list.add(stack.saveOptional(level.registryAccess()));
        }
        progress.put(key, list);
    }

    /**
     * A missing key gives an empty list, which the size checks elsewhere treat as an unusable
     * plan.
     */
    private static ObjectList<ItemStack> readStacks(
            PackagedMachineOperation operation,
            String key) {
        ObjectArrayList<ItemStack> result = new ObjectArrayList<>();
        ListTag list = operation.progress().getList(key, Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            result.add(ItemStack.parseOptional(operation.level().registryAccess(), list.getCompound(index)));
        }
        return result;
    }
}
