/*
 * Shows a grid of pinned resource cells: manual pins, whose keys come from a tag given to apply,
 * followed by automatic pins, which are the client's pinned keys that the storage index currently
 * holds. apply and refreshAutomatic update that key data and report whether anything changed.
 * layout then fits cells to the viewport, and bind fills them from the index and collects the keys
 * on show. Clicks on manual cells go either to the shared storage click handler or out as "pin"
 * requests, and row changes go out as "pin_rows" requests.
 */
package com.cyledex.data_energistics.client.gui.terminal.storage;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.client.gui.me.common.PendingCraftingJobs;
import appeng.client.gui.me.common.PinnedKeys;

import com.cyledex.data_energistics.client.gui.terminal.TerminalOverlayUi;
import com.cyledex.data_energistics.client.gui.terminal.TerminalResourceCell;
import com.cyledex.data_energistics.client.gui.terminal.TerminalUiLayout;
import com.cyledex.data_energistics.client.terminal.TerminalViewportLayout;
import com.cyledex.data_energistics.client.terminal.storage.TerminalStorageIndex;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.event.UIEvent;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectImmutableList;
import it.unimi.dsi.fastutil.objects.ObjectList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectSet;

import java.util.Comparator;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalPinnedResourcesUi {
    private final UIElement root;
    private final HolderLookup.Provider registries;
    private final BiConsumer<String, CompoundTag> request;
    private final BiConsumer<TerminalResourceCell, UIEvent> storageClick;
    private final BiConsumer<TerminalResourceCell, UIEvent> storageScroll;
    /**
     * Maps manual slot index to key, refilled on every accepted apply. Slots with no decodable key
     * are absent, and bind leaves those cells empty.
     */
    private final Int2ObjectMap<AEKey> templates = new Int2ObjectLinkedOpenHashMap<>();
    private final ObjectList<TerminalResourceCell> manualCells = new ObjectArrayList<>();
    private final ObjectList<TerminalResourceCell> automaticCells = new ObjectArrayList<>();
    private final ObjectSet<AEKey> visibleKeys = new ObjectOpenHashSet<>();
    /**
     * Pinned keys that exist in the index, oldest pin first. Replaced only when the ordered list
     * actually changes.
     */
    private ObjectList<AEKey> automatic = ObjectImmutableList.of();
    /**
     * Copy of the last applied tag, so that an identical tag is ignored.
     */
    private CompoundTag previous = new CompoundTag();
    /**
     * Manual pin rows requested. columns below is the column count the cells were last positioned
     * for, not the live viewport value.
     */
    private int rows;
    private int columns;

    public TerminalPinnedResourcesUi(
            UIElement root,
            HolderLookup.Provider registries,
            BiConsumer<String, CompoundTag> request,
            BiConsumer<TerminalResourceCell, UIEvent> storageClick,
            BiConsumer<TerminalResourceCell, UIEvent> storageScroll
    ) {
        this.root = root;
        this.registries = registries;
        this.request = request;
        this.storageClick = storageClick;
        this.storageScroll = storageScroll;
    }

    /**
     * Returns false and changes nothing when the tag equals the previous one. Otherwise it takes
     * rows and rebuilds templates from the "slots" list; a missing "rows" reads as 0.
     */
    public boolean apply(CompoundTag tag) {
        if (previous.equals(tag)) {
            return false;
        }
        // A copy is stored so that later edits to the caller's tag cannot alter what the next call
        // compares against.
        previous = tag.copy();
        rows = tag.getInt("rows");
        templates.clear();
        for (var value : tag.getList("slots", Tag.TAG_COMPOUND)) {
            var slot = (CompoundTag) value;
            var key = AEKey.fromTagGeneric(registries, slot.getCompound("key"));
            if (key != null) {
                templates.put(slot.getInt("slot"), key);
            }
        }
        return true;
    }

    /**
     * Keeps only the pinned keys the index has an entry for, then returns true only if the sorted
     * result differs from the current list.
     */
    public boolean refreshAutomatic(TerminalStorageIndex index) {
        var next = new ObjectArrayList<AEKey>();
        for (var key : PinnedKeys.getPinnedKeys()) {
            if (index.entry(key) != null) {
                next.add(key);
            }
        }
        // Oldest pin first by its since value; a pinned key with no pin info would throw here.
        next.sort(Comparator.comparing(key -> Objects.requireNonNull(PinnedKeys.getPinInfo(key)).since));
        if (next.equals(automatic)) {
            return false;
        }
        automatic = new ObjectImmutableList<>(next);
        return true;
    }

    public int rows() {
        return rows;
    }

    public int automaticCount() {
        return automatic.size();
    }

    /**
     * Button 0 adds a row and any other button removes one. Rows left for manual pins are the
     * maximum pinned rows minus the rows automatic pins need, rounded up: with 4 maximum rows, 9
     * columns and 5 automatic keys, (5+8)/9 = 1, so 3 are available.
     */
    public boolean changeRows(int button, TerminalViewportLayout viewport) {
        var available = Math.max(
                0,
                viewport.maximumPinnedRows() - (automatic.size() + viewport.columns() - 1) / viewport.columns()
        );
        // Removing clamps to the available count first, so with rows 5 and 3 available the result
        // is 2, not 4.
        var next = button == 0 ? Math.min(rows + 1, available) : Math.max(0, Math.min(rows, available) - 1);
        // If rows already exceeds the available count, adding would give a smaller number, so that
        // case is refused like a no-op.
        if (next == rows || (button == 0 && next < rows)) {
            return false;
        }
        rows = next;
        var data = new CompoundTag();
        data.putInt("rows", rows);
        request.accept("pin_rows", data);
        return true;
    }

    /**
     * Automatic rows are the automatic count divided by columns rounded up, capped at the visible
     * pinned rows, and manual rows fill what remains up to rows. With 3 pinned rows, 9 columns, 10
     * automatic keys and rows 2, automatic takes 2 rows and manual gets 1, so there are 9 manual
     * and 18 automatic cells. Cells are rebuilt only when either count changes.
     */
    public void layout(TerminalViewportLayout viewport) {
        var automaticRows = Math.min(
                viewport.pinnedRows(),
                (automatic.size() + viewport.columns() - 1) / viewport.columns()
        );
        var manualCount = Math.min(rows, viewport.pinnedRows() - automaticRows) * viewport.columns();
        var automaticCount = automaticRows * viewport.columns();
        var rebuild = manualCells.size() != manualCount || automaticCells.size() != automaticCount;
        if (rebuild) {
            root.clearAllChildren();
            manualCells.clear();
            automaticCells.clear();
            for (var index = 0; index < manualCount; index++) {
                // Each handler keeps its own manual slot index, which is sent as "index".
                var slot = index;
                var cell = cell("manual-pin", "manual_pin_hint");
                cell.onResourceClick(event -> {
                    var player = Objects.requireNonNull(Minecraft.getInstance().player);
                    // Middle click, or any button except 1 with nothing carried, acts like a
                    // storage click. Otherwise, such as a right click or any non-middle click
                    // while holding a stack, it sends a pin request with slot and button.
                    if (event.button == 2 || (player.containerMenu.getCarried().isEmpty() && event.button != 1)) {
                        storageClick.accept(cell, event);
                        return;
                    }
                    var data = new CompoundTag();
                    data.putInt("index", slot);
                    data.putInt("button", event.button);
                    request.accept("pin", data);
                });
                manualCells.add(cell);
                root.addChild(cell);
            }
            for (var index = 0; index < automaticCount; index++) {
                var cell = cell("crafting-pin", "crafting_pin_hint");
                cell.onResourceClick(event -> storageClick.accept(cell, event));
                automaticCells.add(cell);
                root.addChild(cell);
            }
        }
        // Positions depend on columns, so cells move when the column count changes even if they
        // are not rebuilt.
        if (rebuild || columns != viewport.columns()) {
            columns = viewport.columns();
            for (var index = 0; index < manualCells.size(); index++) {
                position(manualCells.get(index), index);
            }
            for (var index = 0; index < automaticCells.size(); index++) {
                // manualCount is a whole number of rows, so automatic cells always begin on a
                // fresh row after the manual ones.
                position(automaticCells.get(index), manualCount + index);
            }
        }
        root.setVisible(viewport.pinnedRows() > 0);
    }

    /**
     * A manual cell with a template always shows its key, at amount 0 when the index lacks it, and
     * the key counts as visible. Automatic cells past the end of the automatic list are emptied
     * and deactivated. The rest are active only while connected, and their key counts as visible
     * only when the index has an entry.
     */
    public void bind(TerminalStorageIndex index, boolean connected, boolean craftableOnly) {
        visibleKeys.clear();
        for (var slot = 0; slot < manualCells.size(); slot++) {
            manualCells.get(slot).craftableOnly(craftableOnly);
            if (!templates.containsKey(slot)) {
                manualCells.get(slot).entry(null, false);
                continue;
            }
            var key = templates.get(slot);
            var entry = index.entry(key);
            manualCells.get(slot).entry(
                    entry == null ? new GenericStack(key, 0) : entry.stack(),
                    entry != null && entry.craftable()
            );
            visibleKeys.add(key);
        }
        for (var slot = 0; slot < automaticCells.size(); slot++) {
            var cell = automaticCells.get(slot);
            cell.craftableOnly(craftableOnly);
            if (slot >= automatic.size()) {
                cell.entry(null, false);
                if (cell.isActive()) {
                    cell.setActive(false);
                }
                continue;
            }
            var key = automatic.get(slot);
            var entry = index.entry(key);
            cell.entry(entry == null ? null : entry.stack(), entry != null && entry.craftable());
            if (cell.isActive() != connected) {
                cell.setActive(connected);
            }
            if (entry != null) {
                visibleKeys.add(key);
            }
        }
    }

    public ObjectSet<AEKey> visibleKeys() {
        return visibleKeys;
    }

    public ObjectList<TerminalResourceCell> manualCells() {
        return manualCells;
    }

    /**
     * Returns null while the grid is hidden; otherwise returns the first active cell under the
     * point, checking manual cells before automatic ones.
     */
    public @Nullable TerminalResourceCell cellAt(double x, double y) {
        if (!root.isVisible()) {
            return null;
        }
        for (var cell : manualCells) {
            if (cell.isActive() && TerminalOverlayUi.over(cell, x, y)) {
                return cell;
            }
        }
        for (var cell : automaticCells) {
            if (cell.isActive() && TerminalOverlayUi.over(cell, x, y)) {
                return cell;
            }
        }
        return null;
    }

    /**
     * Marks pins made for crafting as prunable once no crafting job is pending for their key;
     * other pins are left alone.
     */
    public void removed() {
        for (var key : PinnedKeys.getPinnedKeys()) {
            var info = PinnedKeys.getPinInfo(key);
            if (info != null
                    && info.reason == PinnedKeys.PinReason.CRAFTING
                    && !PendingCraftingJobs.hasPendingJob(key)) {
                info.canPrune = true;
            }
        }
    }

    private TerminalResourceCell cell(String style, String hint) {
        var cell = new TerminalResourceCell();
        cell.storageCell(true);
        cell.addClass(style);
        cell.actionHint(Component.translatable("gui.data_energistics.player_terminal." + hint));
        cell.addEventListener("mouseWheel", event -> storageScroll.accept(cell, event));
        return cell;
    }

    /**
     * Places cells on an 18-pixel grid in row-major order: with 9 columns, index 10 lands at x 18,
     * y 18. The outline flags are true for the first row, the last column and the first column, in
     * that argument order, and the third flag is always false.
     */
    private void position(TerminalResourceCell cell, int index) {
        TerminalUiLayout.at(
                cell,
                index % columns * 18,
                index / columns * 18,
                18,
                18
        );
        cell.gridOutline(
                index < columns,
                index % columns == columns - 1,
                false,
                index % columns == 0
        );
    }
}
