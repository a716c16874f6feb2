// Stand-in for Minecraft's AbstractContainerMenu: a menu a player has open, told apart by its container id, with its
// slots and the stack on the cursor. Clicks pick up and place stacks and shift-clicks move them; nothing is synced to a
// client here. LDLib2's mixin makes every menu an IModularUIHolderMenu: mounting a UI adds its item slots in element order.
package net.minecraft.world.inventory;

import com.lowdragmc.lowdraglib2.gui.holder.IModularUIHolderMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu implements IModularUIHolderMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    private @Nullable ModularUI modularUI;
    private final Map<Slot, ItemSlot> itemSlots = new IdentityHashMap<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /**
     * Moves the stack into the slots from start (inclusive) to end (exclusive): first onto stacks of the same item,
     * then into empty slots that take it. The stack shrinks by what moved; true when anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int step = 0; step < endIndex - startIndex && !stack.isEmpty(); step++) {
                Slot slot = slots.get(reverseDirection ? endIndex - 1 - step : startIndex + step);
                ItemStack inSlot = slot.getItem();
                if (pass == 0 && !inSlot.isEmpty() && ItemStack.isSameItemSameComponents(inSlot, stack)) {
                    int room = slot.getMaxStackSize(stack) - inSlot.getCount();
                    if (room > 0) {
                        int count = Math.min(room, stack.getCount());
                        inSlot.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && inSlot.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(slot.getMaxStackSize(stack), stack.getCount())));
                    slot.setChanged();
                    moved = true;
                }
            }
        }
        return moved;
    }

    public Slot getSlot(int slotId) {
        return slots.get(slotId);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** A left or right click picks the slot's stack up or puts the carried one in; a shift-click moves it. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Minecraft drops the carried stack when a pickup click lands outside the window (slot
        // -999); here any out-of-range id does nothing.
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        // Minecraft repeats quickMoveStack while it keeps returning the same item; it runs once
        // here, and swap, clone, throw, drag and pick-all clicks are ignored.
        if (clickType == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
        } else if (clickType == ClickType.PICKUP) {
            if (carried.isEmpty() && slot.hasItem() && slot.mayPickup(player)) {
                ItemStack taken = slot.remove(button == 1 ? (slot.getItem().getCount() + 1) / 2 : slot.getItem().getCount());
                slot.onTake(player, taken);
                carried = taken;
            } else if (!carried.isEmpty()) {
                carried = slot.safeInsert(carried, button == 1 ? 1 : carried.getCount());
            }
        }
    }

    /** Sends changed slots to the client; there is no client connection here. */
    /** The menu slot showing the container's slot. */
    public java.util.OptionalInt findSlot(Container container, int slotIndex) {
        for (int index = 0; index < slots.size(); index++) {
            var slot = slots.get(index);
            if (slot.container == container && slot.getContainerSlot() == slotIndex) return java.util.OptionalInt.of(index);
        }
        return java.util.OptionalInt.empty();
    }

    /** Sends the whole menu to the client again (there is no client here). */
    public void sendAllDataToRemote() {
    }

    public void broadcastChanges() {
    }

    /** The carried stack goes back to the player's inventory. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            // Minecraft drops the carried stack instead when the player is dead or disconnected;
            // this stub always puts it back into the inventory.
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    protected void clearContainer(Player player, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            // As in removed, Minecraft drops these items for a dead or disconnected player; this
            // stub always returns them.
            player.getInventory().placeItemBackInInventory(container.removeItemNoUpdate(slot));
        }
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public boolean canDragTo(Slot slot) {
        return true;
    }

    @Override
    public @Nullable ModularUI getModularUI() {
        return modularUI;
    }

    @Override
    public void setModularUI(ModularUI modularUI) {
        this.modularUI = modularUI;
        modularUI.itemSlots().forEach(itemSlot -> {
            Slot slot = itemSlot.getSlot();
            if (slot != null) {
                addSlot(slot);
                itemSlots.put(slot, itemSlot);
            }
        });
    }

    @Override
    public @Nullable ItemSlot getItemSlot(Slot slot) {
        return itemSlots.get(slot);
    }
}
