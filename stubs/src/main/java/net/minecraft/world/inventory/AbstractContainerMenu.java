// Stand-in for Minecraft's AbstractContainerMenu: a menu a player has open, told apart by its container id, with its
// slots. LDLib2 mixes IModularUIHolderMenu into every menu; the stand-in carries it directly: mounting a ModularUI
// adds a slot for each bound ItemSlot of the UI, in tree order, and player inventory slots for InventorySlots.
package net.minecraft.world.inventory;

import com.lowdragmc.lowdraglib2.gui.holder.IModularUIHolderMenu;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.ItemSlot;
import com.lowdragmc.lowdraglib2.gui.ui.elements.inventory.InventorySlots;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu implements IModularUIHolderMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private final Map<Slot, ItemSlot> itemSlots = new IdentityHashMap<>();
    private @Nullable ModularUI modularUI;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public void broadcastChanges() {
    }

    public void removed(Player player) {
    }

    @Override
    public @Nullable ModularUI getModularUI() {
        return modularUI;
    }

    @Override
    public void setModularUI(ModularUI modularUI) {
        this.modularUI = modularUI;
        mount(modularUI.getUI().root(), modularUI.getPlayer());
    }

    @Override
    public @Nullable ItemSlot getItemSlot(Slot slot) {
        return itemSlots.get(slot);
    }

    private void mount(UIElement element, Player player) {
        if (element instanceof InventorySlots inventory) {
            for (int row = 0; row < inventory.rows.length; row++) {
                for (int column = 0; column < 9; column++) {
                    bind(inventory.rows[row].slots[column], new Slot(player.getInventory(), 9 + row * 9 + column, 0, 0));
                }
            }
            for (int column = 0; column < 9; column++) {
                bind(inventory.hotbar.slots[column], new Slot(player.getInventory(), column, 0, 0));
            }
            return;
        }
        if (element instanceof ItemSlot itemSlot && itemSlot.getSlot() != null) {
            itemSlots.put(addSlot(itemSlot.getSlot()), itemSlot);
        }
        for (UIElement child : element.getChildren()) {
            mount(child, player);
        }
    }

    private void bind(ItemSlot itemSlot, Slot slot) {
        itemSlot.bind(slot);
        itemSlots.put(addSlot(slot), itemSlot);
    }
}
