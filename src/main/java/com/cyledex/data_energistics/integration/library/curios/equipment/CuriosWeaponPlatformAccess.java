/*
 * Finds the digital weapon platform a player wears in the Curios head slot type. Only that slot
 * type is searched; the first matching stack by slot index wins.
 */
package com.cyledex.data_energistics.integration.library.curios.equipment;

import com.cyledex.data_energistics.common.data.DEItems;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosWeaponPlatformAccess {
    private CuriosWeaponPlatformAccess() {
    }

    /**
     * Returns EMPTY, never null, in three cases: the player has no Curios inventory, the inventory
     * has no "head" slot type, or no head slot holds the platform.
     */
    public static ItemStack find(Player player) {
        Optional<ICuriosItemHandler> inventory = CuriosApi.getCuriosInventory(player);
        if (inventory.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // The map lookup returns null for a missing slot type, which is checked on the next line.
        ICurioStacksHandler head = inventory.get().getCurios().get("head");
        if (head == null) {
            return ItemStack.EMPTY;
        }

        IDynamicStackHandler stacks = head.getStacks();
        for (int slot = 0; slot < stacks.getSlots(); slot++) {
            ItemStack stack = stacks.getStackInSlot(slot);
            if (stack.is(DEItems.DIGITAL_WEAPON_PLATFORM)) {
                return stack;
            }
        }
        return ItemStack.EMPTY;
    }
}
