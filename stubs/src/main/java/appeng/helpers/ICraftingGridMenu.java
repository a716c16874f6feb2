// Stand-in for AE2's ICraftingGridMenu: a menu with a crafting grid that can ask the network to craft what is missing.
package appeng.helpers;

import appeng.api.stacks.AEItemKey;

import java.util.List;

public interface ICraftingGridMenu {
    /** Whether a player inventory slot is held by the menu (the slot of the item that opened it). */
    boolean isPlayerInventorySlotLocked(int invSlot);

    /** An item to craft and the grid slots it goes to (-1: none in particular). */
    record AutoCraftEntry(AEItemKey what, List<Integer> slots) {
    }
}
