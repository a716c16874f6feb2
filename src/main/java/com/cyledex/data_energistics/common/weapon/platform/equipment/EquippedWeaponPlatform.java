/*
 * Finds the weapon platform a player wears: the head armour slot wins when it holds the platform
 * item, otherwise the Curios lookup is used only when that mod is loaded, else an empty stack. The
 * result is compared by identity in FloatingGunFlight, so the slot's own stack is returned.
 */
package com.cyledex.data_energistics.common.weapon.platform.equipment;

import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.integration.MOD;
import com.cyledex.data_energistics.integration.library.curios.equipment.CuriosWeaponPlatformAccess;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class EquippedWeaponPlatform {
    private EquippedWeaponPlatform() {
    }

    public static ItemStack find(Player player) {
        ItemStack headSlot = player.getItemBySlot(EquipmentSlot.HEAD);
        if (headSlot.is(DEItems.DIGITAL_WEAPON_PLATFORM)) {
            return headSlot;
        }
        return MOD.CURIOS.isLoaded() ? CuriosWeaponPlatformAccess.find(player) : ItemStack.EMPTY;
    }
}
