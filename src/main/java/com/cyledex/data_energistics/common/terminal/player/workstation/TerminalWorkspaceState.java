/*
 * Holds one workstation page's editable state: the real input and pattern containers, ghost input
 * and output slots sized by the page, processing match modes, and encoding and anvil settings.
 * Each setter and each container edit runs the changed callback supplied by the owner, so callers
 * only mutate and never signal changes themselves. save and load round-trip the whole state
 * through one NBT compound.
 */
package com.cyledex.data_energistics.common.terminal.player.workstation;

import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalPatternContext;
import com.cyledex.data_energistics.common.terminal.player.encoding.TerminalProcessingMatching;
import com.cyledex.data_energistics.common.terminal.player.storage.TerminalGhostInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public final class TerminalWorkspaceState {
    public final SimpleContainer inputs;
    /**
     * A single slot holding an encoded pattern; TerminalSlotActions caps it at one item.
     */
    public final SimpleContainer patterns = new SimpleContainer(1);
    public final TerminalGhostInventory patternInputs;
    public final TerminalGhostInventory patternOutputs;
    public final TerminalProcessingMatching matching;

    /**
     * Shared with the ghost inventories and the matching state, so a change anywhere in this state
     * reaches the same callback.
     */
    private final Runnable changed;
    private boolean substitutes;
    private boolean fluidSubstitutes;
    private int recipeIndex;
    private String name = "";
    private int boost;
    private TerminalPatternContext context = TerminalPatternContext.EMPTY;
    /**
     * Defaults to true, and load keeps that default for tags saved without the key.
     */
    private boolean recordRecipeType = true;

    public TerminalPatternContext context() {
        return context;
    }

    public void context(TerminalPatternContext value) {
        context = value;
        changed.run();
    }

    public boolean recordRecipeType() {
        return recordRecipeType;
    }

    public void recordRecipeType(boolean value) {
        recordRecipeType = value;
        changed.run();
    }

    public TerminalWorkspaceState(TerminalWorkspace workspace, Runnable changed) {
        this.changed = changed;
        inputs = new SimpleContainer(workspace.inputSlots());
        patternInputs = new TerminalGhostInventory(workspace.patternInputSlots(), changed);
        patternOutputs = new TerminalGhostInventory(workspace.patternOutputSlots(), changed);
        matching = new TerminalProcessingMatching(changed);
        // These listeners forward container change notifications to changed, so item edits made
        // directly on inputs and patterns are also reported.
        inputs.addListener(inventory -> changed.run());
        patterns.addListener(inventory -> changed.run());
    }

    public boolean substitutes() {
        return substitutes;
    }

    public boolean fluidSubstitutes() {
        return fluidSubstitutes;
    }

    public int recipeIndex() {
        return recipeIndex;
    }

    public String name() {
        return name;
    }

    public int boost() {
        return boost;
    }

    public void substitutes(boolean value) {
        substitutes = value;
        changed.run();
    }

    public void fluidSubstitutes(boolean value) {
        fluidSubstitutes = value;
        changed.run();
    }

    public void recipeIndex(int value) {
        // Only negative indices are rejected; there is no upper bound here.
        if (value < 0) {
            throw new IllegalArgumentException("Negative recipe index");
        }
        recipeIndex = value;
        changed.run();
    }

    public void name(String value) {
        // Names longer than Short.MAX_VALUE characters are refused before they are stored.
        if (value.length() > Short.MAX_VALUE) {
            throw new IllegalArgumentException("Anvil item name exceeds the saved string limit");
        }
        name = value;
        changed.run();
    }

    public void boost(int value) {
        // The boost must lie in 0 to 254 inclusive.
        if (value < 0 || value > 254) {
            throw new IllegalArgumentException("Invalid anvil level boost");
        }
        boost = value;
        changed.run();
    }

    /**
     * Keys here must match the ones read in load. Physical slots are written as lists with one
     * entry per slot, empty stacks included, so list position equals slot index.
     */
    public CompoundTag save(HolderLookup.Provider registries) {
        var tag = new CompoundTag();
        tag.put("items", saveSlots(inputs, registries));
        tag.put("patterns", saveSlots(patterns, registries));
        tag.put("ghost_inputs", patternInputs.save(registries));
        tag.put("ghost_outputs", patternOutputs.save(registries));
        tag.putBoolean("substitutes", substitutes);
        tag.putBoolean("fluid_substitutes", fluidSubstitutes);
        tag.putInt("recipe", recipeIndex);
        tag.putString("name", name);
        tag.putInt("boost", boost);
        tag.put("context", context.save());
        tag.putBoolean("record_recipe_type", recordRecipeType);
        tag.put("matching", matching.save());
        return tag;
    }

    /**
     * The plain fields are assigned directly, bypassing the setters, so no validation or changed
     * callback runs for them; missing keys read as false, 0 or an empty string.
     */
    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        loadSlots(inputs, tag.getList("items", Tag.TAG_COMPOUND), registries);
        loadSlots(patterns, tag.getList("patterns", Tag.TAG_COMPOUND), registries);
        patternInputs.load(tag.getList("ghost_inputs", Tag.TAG_COMPOUND), registries);
        patternOutputs.load(tag.getList("ghost_outputs", Tag.TAG_COMPOUND), registries);
        substitutes = tag.getBoolean("substitutes");
        fluidSubstitutes = tag.getBoolean("fluid_substitutes");
        recipeIndex = tag.getInt("recipe");
        name = tag.getString("name");
        boost = tag.getInt("boost");
        context = TerminalPatternContext.load(tag.getCompound("context"));
        // A missing flag means true, matching the field's default, rather than getBoolean's false.
        recordRecipeType = !tag.contains("record_recipe_type")
                || tag.getBoolean("record_recipe_type");
        matching.load(tag.getCompound("matching"));
    }

    private static ListTag saveSlots(
            SimpleContainer inventory,
            HolderLookup.Provider registries
    ) {
        var slots = new ListTag();
        for (var index = 0; index < inventory.getContainerSize(); index++) {
            slots.add(inventory.getItem(index).saveOptional(registries));
        }
        return slots;
    }

    /**
     * Reads by slot position. A list shorter than the container yields empty stacks for the
     * remaining slots, because ListTag.getCompound returns an empty compound out of range, and
     * extra entries are ignored.
     */
    private static void loadSlots(
            SimpleContainer inventory,
            ListTag slots,
            HolderLookup.Provider registries
    ) {
        for (var index = 0; index < inventory.getContainerSize(); index++) {
            inventory.setItem(
                    index,
                    ItemStack.parseOptional(registries, slots.getCompound(index)));
        }
    }
}
