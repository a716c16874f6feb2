// Stand-in for AE2's GenericStackInv: slots of generic stacks (any key with an amount), each holding up to the
// capacity its machine sets for the key's type (no limit unless set), an item also up to its stack size. Inserting
// goes through the slots in order, topping up the slot holding the key or filling an empty one that allows it.
package appeng.helpers.externalstorage;

import appeng.api.behaviors.GenericInternalInventory;
import appeng.api.config.Actionable;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class GenericStackInv implements GenericInternalInventory {
    private final @Nullable GenericStack[] stacks;
    private final Map<AEKeyType, Long> capacities = new HashMap<>();
    private final Mode mode;

    public GenericStackInv(int size) {
        this(null, Mode.STORAGE, size);
    }

    /**
     * The listener is ignored in this stub, so changing a slot never calls it; AE2's
     * GenericStackInv runs its listener whenever a slot changes.
     */
    public GenericStackInv(@Nullable Runnable listener, Mode mode, int size) {
        this.mode = mode;
        stacks = new GenericStack[size];
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Every key type is accepted in this stub; AE2 accepts only the key types the inventory was
     * built to support.
     */
    public boolean isSupportedType(AEKeyType type) {
        return true;
    }

    public boolean isAllowedIn(int slot, AEKey what) {
        return isSupportedType(what.getType());
    }

    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        long inserted = 0;
        for (int slot = 0; slot < stacks.length && inserted < amount; slot++) {
            inserted += insert(slot, what, amount - inserted, mode);
        }
        return inserted;
    }

    public long insert(int slot, AEKey what, long amount, Actionable mode) {
        GenericStack current = stacks[slot];
        if (!isAllowedIn(slot, what) || current != null && !current.what().equals(what)) {
            return 0;
        }
        long held = current == null ? 0 : current.amount();
        long inserted = Math.max(0, Math.min(amount, getMaxAmount(what) - held));
        if (inserted > 0 && mode == Actionable.MODULATE) {
            stacks[slot] = new GenericStack(what, held + inserted);
        }
        return inserted;
    }

    @Override
    public int size() {
        return stacks.length;
    }

    public void setCapacity(AEKeyType type, long capacity) {
        capacities.put(type, capacity);
    }

    public long getMaxAmount(AEKey key) {
        long capacity = capacities.getOrDefault(key.getType(), Long.MAX_VALUE);
        return key instanceof AEItemKey item ? Math.min(capacity, item.getMaxStackSize()) : capacity;
    }

    @Override
    public @Nullable GenericStack getStack(int slot) {
        return stacks[slot];
    }

    public void setStack(int slot, @Nullable GenericStack stack) {
        stacks[slot] = stack;
    }

    /** The slots as a menu sees them: each stack wrapped in an item stack; an item put in is unwrapped (or taken as it is). */
    public InternalInventory createMenuWrapper() {
        return new InternalInventory() {
            @Override
            public int size() {
                return stacks.length;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                GenericStack stack = stacks[slot];
                return stack == null ? ItemStack.EMPTY : GenericStack.wrapInItemStack(stack);
            }

            @Override
            public void setItemDirect(int slot, ItemStack stack) {
                stacks[slot] = GenericStack.fromItemStack(stack);
            }
        };
    }

    public void writeToChildTag(CompoundTag tag, String name, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (GenericStack stack : stacks) {
            list.add(GenericStack.writeTag(registries, stack));
        }
        tag.put(name, list);
    }

    public void readFromChildTag(CompoundTag tag, String name, HolderLookup.Provider registries) {
        ListTag list = tag.getList(name, 10);
        for (int slot = 0; slot < stacks.length; slot++) {
            stacks[slot] = slot < list.size() ? GenericStack.readTag(registries, list.getCompound(slot)) : null;
        }
    }

    public enum Mode {
        CONFIG_TYPES,
        CONFIG_STACKS,
        STORAGE
    }
}
