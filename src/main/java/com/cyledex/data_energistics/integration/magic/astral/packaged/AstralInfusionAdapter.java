/*
 * Drives an Astral Sorcery infuser as a packaged crafting machine and finishes infusion patterns
 * for upload. prepare checks that the infuser is idle, its slot is empty and its liquid ring fits
 * the recipe, then records the single input item, the expected output and an undelivered flag in a
 * progress tag. advance first inserts that item into slot 0 and starts crafting under entity
 * capture; on later calls it waits while the recipe runs, then collects the dropped item entities
 * tagged with the operation id. recoverRemoved hands back the delivered input and any captured
 * drops, while encoding and upload work is passed on to helper classes.
 */
package com.cyledex.data_energistics.integration.magic.astral.packaged;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineAdapter;
import com.cyledex.data_energistics.api.crafting.packaged.PackagedMachineOperation;
import com.cyledex.data_energistics.api.crafting.packaged.PackagedPatternInputCompletion;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationAdapter;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationContext;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationInspection;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationInspectionContext;
import com.cyledex.data_energistics.api.registry.machine.upload.PatternUploadWorkstationPreparation;
import com.cyledex.data_energistics.common.crafting.packaged.execution.PackagedEntityCapture;
import com.cyledex.data_energistics.common.crafting.packaged.recipe.PackagedIngredientAssignment;
import com.cyledex.data_energistics.common.crafting.packaged.recipe.PackagedOutputMatching;
import com.cyledex.data_energistics.common.world.packaged.PackagedRecoveryJournal;

import hellfirepvp.astralsorcery.common.lib.RecipeTypesAS;
import hellfirepvp.astralsorcery.common.recipe.infusion.ActiveInfusionRecipe;
import hellfirepvp.astralsorcery.common.recipe.infusion.InfusionRecipe;
import hellfirepvp.astralsorcery.common.tile.TileInfuser;
import hellfirepvp.astralsorcery.common.util.inventory.InventoryView;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectSet;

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
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Runs infusion recipes on an Astral Sorcery infuser and collects the dropped output.
 */
public final class AstralInfusionAdapter implements
        PackagedMachineAdapter,
        PackagedPatternInputCompletion,
        PatternUploadWorkstationAdapter {
    /**
     * Only this recipe type passes supportsRecipe, and recipeTypes advertises it; it is
     * package-visible so other classes here can share it.
     */
    static final ResourceLocation RECIPE_TYPE = ResourceLocation.fromNamespaceAndPath(
            "astralsorcery",
            "infusion"
    );
    static final ResourceLocation WORKSTATION = ResourceLocation.fromNamespaceAndPath(
            "astralsorcery",
            "infuser"
    );

    /**
     * Progress-tag key that prepare sets to false and advance flips to true once the input sits in
     * the infuser; advance and recoverRemoved branch on it.
     */
    private static final String DELIVERED = "delivered";

    @Override
    public ResourceLocation id() {
        return Data_Energistics.id("astral_sorcery_infusion");
    }

    @Override
    public ObjectSet<ResourceLocation> recipeTypes() {
        return ObjectSet.of(RECIPE_TYPE);
    }

    @Override
    public ObjectSet<ResourceLocation> workstationItemIds() {
        return ObjectSet.of(WORKSTATION);
    }

    @Override
    public PatternUploadWorkstationInspection inspect(PatternUploadWorkstationInspectionContext context) {
        // Upload inspection and preparation are forwarded unchanged to
        // AstralInfusionUploadAdapter.
        return AstralInfusionUploadAdapter.inspect(context);
    }

    @Override
    public PatternUploadWorkstationPreparation prepare(PatternUploadWorkstationContext context) {
        return AstralInfusionUploadAdapter.prepare(context);
    }

    @Override
    public @Nullable ItemStack completeEncoding(
            ServerLevel level,
            ResourceLocation recipeId,
            ItemStack pattern
    ) {
        // An id that does not resolve to an infusion recipe yields null and leaves the pattern
        // alone.
        RecipeHolder<InfusionRecipe> recipe = recipe(level, recipeId);
        return recipe == null ? null : AstralInfusionPatternEncoding.complete(recipe.value(), pattern);
    }

    @Override
    public @Nullable ObjectList<GenericStack> completePatternInputs(
            ServerLevel level,
            ResourceLocation recipeId,
            ObjectList<GenericStack> inputs
    ) {
        RecipeHolder<InfusionRecipe> recipe = recipe(level, recipeId);
        return recipe == null ? null : AstralInfusionPatternEncoding.completeInputs(recipe.value(), inputs);
    }

    @Override
    public boolean recognizes(ServerLevel level, BlockPos position) {
        return level.isLoaded(position) && level.getBlockEntity(position) instanceof TileInfuser;
    }

    @Override
    public boolean supportsRecipe(
            ServerLevel level,
            BlockPos position,
            ResourceLocation type,
            ResourceLocation recipeId
    ) {
        RecipeHolder<InfusionRecipe> recipe = recipe(level, recipeId);
        // The recipe must be an infusion recipe, the position must hold a loaded infuser, and each
        // liquid offset around it must hold the recipe's fluid.
        return RECIPE_TYPE.equals(type)
                && recipe != null
                && recognizes(level, position)
                && fluidLayoutMatches(level, position, recipe.value());
    }

    @Override
    public long batchCapacity(
            ServerLevel level,
            BlockPos position,
            Direction face,
            ResourceLocation recipeId,
            IPatternDetails pattern,
            KeyCounter[] prototype,
            long requestedCount
    ) {
        // An infuser runs one recipe at a time, so each batch holds at most one craft: a request
        // of 64 gives 1, and a request of 0 or less gives 0.
        return requestedCount > 0L ? 1L : 0L;
    }

    @Override
    public @Nullable CompoundTag prepare(
            ServerLevel level,
            BlockPos position,
            Direction face,
            ResourceLocation recipeId,
            IPatternDetails pattern,
            KeyCounter[] inputs
    ) {
        // A null return refuses the operation; this happens when the recipe is unknown or the
        // position is not a loaded infuser.
        RecipeHolder<InfusionRecipe> holder = recipe(level, recipeId);
        if (holder == null
                || !level.isLoaded(position)
                || !(level.getBlockEntity(position) instanceof TileInfuser infuser)) {
            return null;
        }
        InfusionRecipe recipe = holder.value();
        // An infuser that is already crafting or holds anything in slot 0 is refused, so prepare
        // never claims a busy machine.
        if (!fluidLayoutMatches(level, position, recipe)
                || infuser.getTileData().getActiveRecipe().isPresent()
                || !infuser.getTileData().getInventory().getStackInSlot(0).isEmpty()) {
            return null;
        }

        // The recipe's one ingredient is matched against the offered inputs; the first matched
        // stack becomes the stored input.
        ObjectList<ItemStack> items = PackagedIngredientAssignment.match(ObjectList.of(recipe.getItemInput()), inputs);
        ItemStack output = recipe.getOutput();
        // The pattern must declare the recipe's output at its exact count, for example 1 item when
        // the recipe yields 1, or nothing is prepared.
        if (items == null
                || output.isEmpty()
                || !PackagedOutputMatching.matches(pattern, output, output.getCount())) {
            return null;
        }

        // input() and outputs() read this layout back: one compound under "input", a one-element
        // list under "outputs", and the delivered flag.
        CompoundTag progress = new CompoundTag();
        progress.put("input", items.getFirst().save(level.registryAccess()));
        ListTag outputs = new ListTag();
        outputs.add(output.save(level.registryAccess()));
        progress.put("outputs", outputs);
        progress.putBoolean(DELIVERED, false);
        return progress;
    }

    @Override
    public boolean advance(PackagedMachineOperation operation) {
        ServerLevel level = operation.level();
        // Every chunk within two blocks of the infuser must be present; otherwise the call makes
        // no progress and reports false.
        if (!loadedRadius(level, operation.position(), 2)
                || !(level.getBlockEntity(operation.position()) instanceof TileInfuser infuser)) {
            return false;
        }
        ItemStack input = input(operation);
        ItemStack present = infuser.getTileData().getInventory().getStackInSlot(0);
        // Post-delivery branch: the item is already in the machine, so only waiting, restarting or
        // collecting remain.
        if (operation.progress().getBoolean(DELIVERED)) {
            Optional<ActiveInfusionRecipe> active = infuser.getTileData().getActiveRecipe();
            if (active.isPresent()) {
                // A running recipe must be this operation's recipe; false means it is still in
                // progress.
                if (!operation.recipeId().equals(active.get().getRecipeId())) {
                    throw new IllegalStateException("Astral infuser started another recipe after delivery");
                }
                return false;
            }
            // With the slot empty and no recipe running, the input has been consumed, so the drops
            // are gathered.
            if (present.isEmpty()) {
                return collectOutput(operation);
            }
            // The input is still present but nothing is running, so crafting did not start or
            // stopped; the same item is started again.
            if (!ItemStack.matches(input, present)) {
                throw new IllegalStateException("Astral infuser input changed after delivery");
            }
            return start(operation, infuser);
        }

        RecipeHolder<InfusionRecipe> holder = recipe(level, operation.recipeId());
        // Pre-delivery conditions are checked again because the world may have changed since
        // prepare; any failure waits for a later call.
        if (holder == null
                || !present.isEmpty()
                || infuser.getTileData().getActiveRecipe().isPresent()
                || !fluidLayoutMatches(level, operation.position(), holder.value())) {
            return false;
        }
        AEItemKey key = AEItemKey.of(input);
        // The operation must still hold the full prepared amount before any item enters the
        // machine.
        if (operation.available(key).longValueExact() < input.getCount()) {
            throw new IllegalStateException("Astral infusion operation no longer owns its prepared input");
        }
        InventoryView inventory = infuser.getTileData().getInventory();
        // A simulated insert that leaves a remainder means the slot cannot take the item now, so
        // nothing is moved; the real insert must then match the simulation.
        if (!inventory.insertItem(0, input.copy(), true).isEmpty()) {
            return false;
        }
        if (!inventory.insertItem(0, input.copy(), false).isEmpty()) {
            throw new IllegalStateException("Astral infuser rejected its simulated item insertion");
        }
        // Delivery is recorded and persisted before starting. The start result is ignored: if it
        // fails, the next call takes the delivered branch and retries start.
        operation.delivered(key, input.getCount());
        operation.progress().putBoolean(DELIVERED, true);
        operation.changed();
        start(operation, infuser);
        return true;
    }

    @Override
    public boolean recoverRemoved(PackagedMachineOperation operation) {
        ServerLevel level = operation.level();
        // Before delivery nothing is in the world, so there is nothing to recover.
        if (!operation.progress().getBoolean(DELIVERED)) {
            return true;
        }
        // Eight blocks matches the search box in ownedEntities, so every chunk that box touches
        // must be present.
        if (!loadedRadius(level, operation.position(), 8)) {
            return false;
        }

        ItemStack input = input(operation);
        ObjectList<ItemStack> expected = outputs(operation);
        ObjectList<ItemEntity> entities = ownedEntities(operation);
        // Each captured drop must be either the input or part of the expected output; any other
        // item stops recovery before anything is returned.
        for (ItemEntity entity : entities) {
            ItemStack stack = entity.getItem();
            if (!ItemStack.matches(input, stack)
                    && !PackagedOutputMatching.acceptsPartial(operation, expected, ObjectList.of(stack))) {
                return false;
            }
        }

        // A missing infuser is skipped and only the drops are returned; an infuser running another
        // recipe, or holding a different item, stops recovery.
        if (level.getBlockEntity(operation.position()) instanceof TileInfuser infuser) {
            if (infuser.getTileData().getActiveRecipe()
                    .filter(active -> !operation.recipeId().equals(active.getRecipeId()))
                    .isPresent()) {
                return false;
            }
            InventoryView inventory = infuser.getTileData().getInventory();
            ItemStack present = inventory.getStackInSlot(0);
            if (!present.isEmpty() && !ItemStack.matches(input, present)) {
                return false;
            }
            // The active recipe is cleared before the input is pulled, so the infuser does not go
            // on to finish without it.
            infuser.getTileData().setActiveRecipe(null);
            infuser.getTileData().markForUpdate();
            if (!present.isEmpty()) {
                // The extracted stack must equal the stored input before it is counted as
                // returned.
                ItemStack recovered = inventory.extractItem(0, present.getCount(), false);
                if (!ItemStack.matches(input, recovered)) {
                    throw new IllegalStateException("Astral infusion recovery extraction changed");
                }
                operation.returned(AEItemKey.of(recovered), recovered.getCount());
            }
        }

        // Each drop is returned and then discarded so it cannot be counted a second time.
        for (ItemEntity entity : entities) {
            ItemStack stack = entity.getItem().copy();
            operation.returned(AEItemKey.of(stack), stack.getCount());
            entity.discard();
        }
        // The journal entry for this operation is marked as observed after recovery.
        PackagedRecoveryJournal journal = PackagedRecoveryJournal.get(level);
        CompoundTag evidence = journal.read(operation.id());
        evidence.putBoolean("observed", true);
        journal.write(operation.id(), evidence);
        return true;
    }

    /**
     * Looks up the id and keeps it only if it is an InfusionRecipe of Astral's infusion type,
     * rewrapping it in a typed holder with the same id; anything else gives null.
     */
    static @Nullable RecipeHolder<InfusionRecipe> recipe(ServerLevel level, ResourceLocation id) {
        Optional<RecipeHolder<?>> holder = level.getRecipeManager().byKey(id);
        return holder.isPresent()
                && holder.get().value() instanceof InfusionRecipe infusion
                && infusion.getType() == RecipeTypesAS.INFUSION_TYPE.get()
                        ? new RecipeHolder<>(id, infusion)
                        : null;
    }

    /**
     * Every liquid offset must be loaded and hold fluid of the recipe's fluid input; an unloaded
     * or empty position counts as a mismatch.
     */
    static boolean fluidLayoutMatches(ServerLevel level, BlockPos position, InfusionRecipe recipe) {
        for (BlockPos offset : TileInfuser.getLiquidOffsets()) {
            BlockPos liquidPosition = position.offset(offset);
            if (!level.isLoaded(liquidPosition)) {
                return false;
            }
            FluidState state = level.getFluidState(liquidPosition);
            if (state.isEmpty() || !state.is(recipe.getFluidInput())) {
                return false;
            }
        }
        return true;
    }

    private static boolean loadedRadius(ServerLevel level, BlockPos position, int radius) {
        // Shifting by 4 turns block coordinates into chunk coordinates after the radius is
        // applied. For x=30 and radius 2 it scans chunks 28>>4=1 to 32>>4=2; for x=-1 it scans
        // -3>>4=-1 to 1>>4=0.
        for (int x = position.getX() - radius >> 4; x <= position.getX() + radius >> 4; x++) {
            for (int z = position.getZ() - radius >> 4; z <= position.getZ() + radius >> 4; z++) {
                if (!level.hasChunk(x, z)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Crafting starts only if the infuser's structure is formed and the recipe accepts its current
     * input.
     */
    private static boolean start(PackagedMachineOperation operation, TileInfuser infuser) {
        RecipeHolder<InfusionRecipe> holder = recipe(operation.level(), operation.recipeId());
        if (holder == null
                || !infuser.hasStructure()
                || !holder.value().matches(infuser.createInput(operation.level()), operation.level())) {
            return false;
        }
        // Entities spawned during startCrafting are tagged with the operation id, which
        // ownedEntities later filters on.
        PackagedEntityCapture.run(operation.level(), operation.id(), () -> infuser.startCrafting(operation.level(), holder));
        // Success means the infuser now reports this operation's recipe as active.
        return infuser.getTileData().getActiveRecipe()
                .map(active -> operation.recipeId().equals(active.getRecipeId()))
                .orElse(false);
    }

    private static boolean collectOutput(PackagedMachineOperation operation) {
        ObjectList<ItemEntity> entities = ownedEntities(operation);
        // No owned drops yet means the output has not appeared, so the call waits.
        if (entities.isEmpty()) {
            return false;
        }
        ObjectList<ItemStack> expected = outputs(operation);
        ObjectArrayList<ItemStack> actual = new ObjectArrayList<>();
        for (ItemEntity entity : entities) {
            actual.add(entity.getItem().copy());
        }
        // A drop that cannot belong to the expected output is a hard error. Drops that fit but are
        // not yet complete make the call wait for more.
        if (!PackagedOutputMatching.acceptsPartial(operation, expected, actual)) {
            throw new IllegalStateException("Unexpected Astral infuser output");
        }
        if (!PackagedOutputMatching.matches(operation, expected, actual)) {
            return false;
        }
        // Drops are returned and discarded only after a full match, and then the operation
        // completes.
        for (ItemEntity entity : entities) {
            ItemStack stack = entity.getItem().copy();
            operation.returned(AEItemKey.of(stack), stack.getCount());
            entity.discard();
        }
        operation.complete();
        return true;
    }

    private static ObjectList<ItemEntity> ownedEntities(PackagedMachineOperation operation) {
        // The search box is the infuser block grown by 8 in every direction, limited to item
        // entities tagged for this operation.
        return new ObjectArrayList<>(operation.level().getEntitiesOfClass(
                ItemEntity.class,
                new AABB(operation.position()).inflate(8.0),
                entity -> PackagedEntityCapture.ownedBy(entity, operation.id())
        ));
    }

    private static ItemStack input(PackagedMachineOperation operation) {
        // The stored input must parse and hold exactly one item; anything else throws.
        return ItemStack.parse(operation.level().registryAccess(), operation.progress().getCompound("input"))
                .filter(stack -> stack.getCount() == 1)
                .orElseThrow(() -> new IllegalArgumentException("Invalid persisted Astral infusion input"));
    }

    private static ObjectList<ItemStack> outputs(PackagedMachineOperation operation) {
        CompoundTag progress = operation.progress();
        ObjectArrayList<ItemStack> result = new ObjectArrayList<>();
        // A single compound under "outputs" is read as well as the list that prepare writes.
        // Either way there must be exactly one output.
        if (progress.contains("outputs", Tag.TAG_COMPOUND)) {
            result.add(ItemStack.parse(operation.level().registryAccess(), progress.getCompound("outputs"))
                    .orElseThrow(() -> new IllegalArgumentException("Invalid persisted Astral infusion output")));
        } else {
            for (Tag tag : progress.getList("outputs", Tag.TAG_COMPOUND)) {
                result.add(ItemStack.parse(operation.level().registryAccess(), tag)
                        .orElseThrow(() -> new IllegalArgumentException("Invalid persisted Astral infusion output")));
            }
        }
        if (result.size() != 1) {
            throw new IllegalArgumentException("Invalid persisted Astral infusion output count");
        }
        return result;
    }
}
