/*
 * Holds a plane's filters and item-mode flags per slot, and runs the change callback after each
 * setFilter or setMode. An empty filter set matches any key; otherwise a key must equal one
 * configured filter. A slot may be in item mode only when it has no filter or an item filter, and
 * setting a non-item filter clears that slot's item mode. restore and snapshot convert to and from
 * PlaneConfigurationData; restore ignores slots at or beyond the slot count and does not run the
 * callback.
 */
package com.cyledex.data_energistics.common.plane.configuration;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import lombok.Getter;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public final class PlaneConfiguration {
    @Getter
    private final int slots;
    private final Runnable changed;
    private final Int2ObjectMap<AEKey> filters = new Int2ObjectOpenHashMap<>();
    /**
     * Read-only view handed out by filters(), so callers cannot change filters without going
     * through setFilter.
     */
    private final Int2ObjectMap<AEKey> filterView = Int2ObjectMaps.unmodifiable(filters);
    /**
     * Slots in item mode; any slot not in this set reads as BLOCK.
     */
    private final IntSet itemModes = new IntOpenHashSet();

    public PlaneConfiguration(int slots, Runnable changed) {
        this.slots = slots;
        this.changed = changed;
    }

    public Int2ObjectMap<AEKey> filters() {
        return filterView;
    }

    public ItemStack filterStack(int slot) {
        return filters.containsKey(slot) ? filters.get(slot).wrapForDisplayOrFilter() : ItemStack.EMPTY;
    }

    public boolean matches(ItemStack stack) {
        return matches(AEItemKey.of(stack));
    }

    public boolean matches(@Nullable AEKey key) {
        // A null key matches only while no filters are set; otherwise this is a linear scan over
        // the filter values.
        return filters.isEmpty() || filters.containsValue(key);
    }

    public void setFilter(int slot, ItemStack stack) {
        var resource = GenericStack.fromItemStack(stack);
        var key = resource == null ? null : resource.what();
        if (key == null) {
            filters.remove(slot);
        } else {
            filters.put(slot, key);
        }
        // An empty stack removes the filter but keeps the slot's item mode, since an empty slot
        // still allows it.
        if (key != null && !(key instanceof AEItemKey)) {
            itemModes.remove(slot);
        }
        changed.run();
    }

    public PlanePlacementMode mode(int slot) {
        return itemModes.contains(slot) ? PlanePlacementMode.ITEM : PlanePlacementMode.BLOCK;
    }

    public void setMode(int slot, PlanePlacementMode mode) {
        // A request for ITEM on a slot holding a non-item filter falls back to BLOCK.
        if (mode == PlanePlacementMode.ITEM && allowsItemMode(slot)) {
            itemModes.add(slot);
        } else {
            itemModes.remove(slot);
        }
        changed.run();
    }

    private boolean allowsItemMode(int slot) {
        return !filters.containsKey(slot) || filters.get(slot) instanceof AEItemKey;
    }

    public void restore(PlaneConfigurationData data) {
        filters.clear();
        itemModes.clear();
        for (var cell : data.cells()) {
            if (cell.slot() < slots) {
                filters.put(cell.slot(), cell.filter());
            }
        }
        for (var mode : data.itemModes()) {
            // Modes are restored after the filters, so allowsItemMode sees the restored filters
            // and rejects item mode on non-item slots.
            if (mode < slots && allowsItemMode(mode)) {
                itemModes.add(mode);
            }
        }
    }

    public PlaneConfigurationData snapshot() {
        var cells = new ObjectArrayList<PlaneConfigurationData.Cell>(filters.size());
        for (var entry : filters.int2ObjectEntrySet()) {
            cells.add(new PlaneConfigurationData.Cell(entry.getIntKey(), entry.getValue()));
        }
        return new PlaneConfigurationData(cells, new IntArrayList(itemModes));
    }
}
