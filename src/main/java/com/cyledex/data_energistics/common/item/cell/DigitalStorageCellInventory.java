/*
 * Works as an AE2 StorageCell over a portable digital storage cell's stack. The constructor loads
 * the stack's saved contents into a KeyCounter. Insert, extract and the status all work on that
 * counter, and usedBytes prices it against the cell item's byte limits. Each real change goes
 * through saveChanges, which either asks the holder to save or calls persist to write the counter
 * back to the stack's component.
 */
package com.cyledex.data_energistics.common.item.cell;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import com.cyledex.data_energistics.common.data.DEAE2Keys;
import com.cyledex.data_energistics.common.data.DEDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The inventory of a portable digital storage cell, read from its stack. Only the mod's own keys go in; every stored
 * type costs the cell's bytes per type, and each byte holds the key type's amount per byte. Changes are written back
 * to the stack at once, or when the cell's holder persists it.
 */
public final class DigitalStorageCellInventory implements StorageCell {
    private final ItemStack stack;
    private final PortableDigitalStorageCellItem cell;
    private final @Nullable ISaveProvider host;
    private final KeyCounter stored = new KeyCounter();

    public DigitalStorageCellInventory(ItemStack stack, @Nullable ISaveProvider host) {
        this.stack = stack;
        // The stack's item must be a PortableDigitalStorageCellItem; any other item fails this
        // cast.
        this.cell = (PortableDigitalStorageCellItem) stack.getItem();
        this.host = host;
        // A stack without the component loads as an empty cell.
        for (GenericStack content : stack.getOrDefault(DEDataComponents.DIGITAL_STORAGE_CELL_CONTENTS.get(), List.<GenericStack>of())) {
            stored.add(content.what(), content.amount());
        }
    }

    private long usedBytes() {
        long bytes = 0;
        for (var entry : stored) {
            long perByte = entry.getKey().getType().getAmountPerByte();
            // Each type pays bytesPerType plus its amount rounded up to whole bytes: a 1 kB cell
            // (8 bytes a type) holding 20 of a key at 8 per byte uses 8 + 3 = 11 bytes.
            bytes += cell.bytesPerType() + (entry.getLongValue() + perByte - 1) / perByte;
        }
        return bytes;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Zero, negative or foreign keys are turned away before any byte counting.
        if (amount <= 0 || !DEAE2Keys.isCustomKey(what)) {
            return 0;
        }
        long perByte = what.getType().getAmountPerByte();
        long held = stored.get(what);
        // A new type must first pay its type cost: on a 1 kB cell with 1020 bytes used, a new key
        // leaves 1024 - 1020 - 8 = -4 and is refused.
        long freeBytes = cell.totalBytes() - usedBytes() - (held == 0 ? cell.bytesPerType() : 0);
        if (freeBytes < 0) {
            return 0;
        }
        // Room left in the key's partly filled last byte: holding 20 at 8 per byte leaves (8 - 4)
        // % 8 = 4, and holding 16 leaves 0.
        long roomInLastByte = (perByte - held % perByte) % perByte;
        // With 4 room and 2 free bytes at 8 per byte, at most 4 + 16 = 20 go in.
        long inserted = Math.min(amount, roomInLastByte + freeBytes * perByte);
        if (inserted > 0 && mode == Actionable.MODULATE) {
            stored.add(what, inserted);
            saveChanges();
        }
        return inserted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        // Extraction takes any key the counter holds, up to what it holds; an absent key gives 0.
        long extracted = Math.min(amount, stored.get(what));
        if (extracted > 0 && mode == Actionable.MODULATE) {
            stored.remove(what, extracted);
            // Dropping zero entries keeps an emptied key from still paying its type cost in
            // usedBytes and from keeping the status off EMPTY.
            stored.removeZeros();
            saveChanges();
        }
        return extracted;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        out.addAll(stored);
    }

    @Override
    public CellState getStatus() {
        if (stored.isEmpty()) {
            return CellState.EMPTY;
        }
        // The status turns FULL once every byte is used, even if a partly filled byte could still
        // take more of a held key.
        return usedBytes() >= cell.totalBytes() ? CellState.FULL : CellState.NOT_EMPTY;
    }

    @Override
    public double getIdleDrain() {
        return cell.idleDrain();
    }

    @Override
    public void persist() {
        List<GenericStack> contents = new ArrayList<>();
        for (var entry : stored) {
            contents.add(new GenericStack(entry.getKey(), entry.getLongValue()));
        }
        // The whole component is replaced with an immutable list of the current counts.
        stack.set(DEDataComponents.DIGITAL_STORAGE_CELL_CONTENTS.get(), List.copyOf(contents));
    }

    /** A cell in a holder is written when the holder saves; a loose cell at once. */
    private void saveChanges() {
        if (host != null) {
            host.saveChanges();
        } else {
            persist();
        }
    }
}
