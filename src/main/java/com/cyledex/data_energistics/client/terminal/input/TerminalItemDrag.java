/*
 * Spreads a carried stack across input slots during a mouse drag, predicting the result for
 * display and sending a request on release. begin copies the carried stack, drag collects slots
 * that can take more of it, and release sends either a multi-slot "slot_drag" request or a
 * single-slot "slot" click, then resets. preview and cursor compute the same per-slot shares
 * through addition, so the shown slots and cursor agree.
 */
package com.cyledex.data_energistics.client.terminal.input;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.cyledex.data_energistics.common.terminal.player.workstation.TerminalInputDistribution;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class TerminalItemDrag {
    private final HolderLookup.Provider registries;
    private final BiConsumer<String, CompoundTag> request;
    /**
     * Keyed by slot index in selection order; each value records the slot's count and cap when
     * first reached.
     */
    private final Int2ObjectMap<Placement> selected = new Int2ObjectLinkedOpenHashMap<>();
    private ItemStack carried = ItemStack.EMPTY;
    private String workspace = "";
    private int button = -1;

    public TerminalItemDrag(HolderLookup.Provider registries, BiConsumer<String, CompoundTag> request) {
        this.registries = registries;
        this.request = request;
    }

    public void begin(String workspace, int button, ItemStack carried) {
        cancel();
        this.workspace = workspace;
        this.button = button;
        this.carried = carried.copy();
    }

    public boolean drag(int index, ItemStack current, int button) {
        if (this.button != button) {
            return false;
        }
        int maximum = TerminalInputDistribution.maximum(carried);
        // A slot is taken only while there are fewer slots than carried items, so each can get at
        // least one, and it must be below its cap and empty or holding the same item and
        // components. putIfAbsent keeps the first snapshot on revisits.
        if (index >= 0
                && selected.size() < carried.getCount()
                && current.getCount() < maximum
                && (current.isEmpty() || ItemStack.isSameItemSameComponents(current, carried))) {
            selected.putIfAbsent(index, new Placement(current.getCount(), maximum));
        }
        return true;
    }

    public boolean release(int index, int button, boolean toNetwork) {
        if (this.button != button) {
            return false;
        }
        var data = new CompoundTag();
        data.putString("workspace", workspace);
        data.putInt("button", button);
        // One slot or none is treated as a click on that input slot instead of a drag.
        if (selected.size() > 1) {
            data.putIntArray("slots", selected.keySet().toIntArray());
            data.put("carried", carried.save(registries));
            request.accept("slot_drag", data);
        } else if (index >= 0) {
            data.putString("inventory", "inputs");
            data.putInt("index", index);
            data.putBoolean("to_network", toNetwork);
            request.accept("slot", data);
        }
        cancel();
        return true;
    }

    public @Nullable GenericStack preview(int index) {
        // Previews appear only once the drag spans at least two slots, showing the slot's count
        // plus its share.
        if (selected.size() < 2 || !selected.containsKey(index)) {
            return null;
        }
        var placement = selected.get(index);
        return new GenericStack(AEItemKey.of(carried), placement.amount() + addition(placement));
    }

    public ItemStack cursor(ItemStack current) {
        if (selected.size() < 2) {
            return current;
        }
        // Example: 10 carried over 3 slots with button 0 gives 10/3 = 3 each, but a slot at 62 of
        // 64 takes 2, so 3+3+2 leaves 2 on the cursor.
        int remaining = carried.getCount();
        for (var placement : selected.values()) {
            remaining -= addition(placement);
        }
        return carried.copyWithCount(remaining);
    }

    public void cancel() {
        selected.clear();
        carried = ItemStack.EMPTY;
        button = -1;
    }

    /**
     * Button 0 splits the carried count evenly, rounding down, and other buttons give one item
     * each, both capped by the slot's remaining room.
     */
    private int addition(Placement placement) {
        return Math.min(
                placement.maximum() - placement.amount(),
                button == 0 ? carried.getCount() / selected.size() : 1);
    }

    private record Placement(int amount, int maximum) {
    }
}
