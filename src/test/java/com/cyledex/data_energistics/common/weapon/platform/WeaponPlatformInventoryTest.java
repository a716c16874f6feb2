/*
 * Tests the worn platform's item handler, which keeps its contents on the platform stack itself.
 * Research on the chip in the chip slot sets how many gun slots accept items, a gun with a form
 * needs matching chip research, and the chip cannot be swapped or taken while a gun sits in a slot
 * its removal would drop. The second test checks the capacity and form readers directly, including
 * that two forms on one gun throw.
 */
package com.cyledex.data_energistics.common.weapon.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.equipment.EquippedWeaponPlatform;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.storage.WeaponPlatformInventory;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The worn platform's nine slots: guns below the chip's capacity, forms and tags, the chip slot. */
class WeaponPlatformInventoryTest {
    @BeforeAll
    static void start() throws Exception {
        StandInLoader.start(Dist.DEDICATED_SERVER);
    }

    /**
     * Replaces the stack's whole research list rather than adding to it, and returns the same
     * stack, so it works inline or for its effect alone.
     */
    static ItemStack researched(ItemStack stack, ResourceLocation... ids) {
        stack.set(DEDataComponents.RESEARCH_UPGRADES, new ItemResearchUpgrades(ObjectList.of(ids)));
        return stack;
    }

    @Test
    void wornPlatformTakesGunsUpToTheChipCapacity() {
        var player = new ServerPlayer(new GameProfile(UUID.randomUUID(), "owner"));
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(DEItems.DIGITAL_WEAPON_PLATFORM));
        ItemStack platform = EquippedWeaponPlatform.find(player);
        // The found stack is the head slot's own instance, so writes made through the handler land
        // on what the player wears.
        assertSame(player.getItemBySlot(EquipmentSlot.HEAD), platform);

        var inventory = new WeaponPlatformInventory(platform);
        var chip = researched(new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS), PlatformChipUpgrades.CAPACITY_I);
        // An empty remainder means the whole chip was taken.
        assertTrue(inventory.insertItem(WeaponPlatformInventory.CHIP_SLOT, chip, false).isEmpty());
        // CAPACITY_I raises the bare chip's capacity of 2 to 4, so gun slots 0 to 3 accept items.
        assertEquals(4, inventory.capacity());
        var gun = new ItemStack(DEItems.DIGITAL_FLOATING_GUN);
        assertTrue(inventory.insertItem(3, gun, false).isEmpty());
        // Slot 4 lies past capacity 4; the simulated insert hands the whole gun back and changes
        // nothing.
        assertFalse(inventory.insertItem(4, gun, true).isEmpty());
        // A sniper gun needs the chip's platform research.
        var sniper = researched(new ItemStack(DEItems.DIGITAL_FLOATING_GUN), GunForm.SNIPER.researchId);
        assertFalse(inventory.isItemValid(0, sniper));
        // The contents live on the worn stack, so a new handler sees them.
        assertEquals(DEItems.DIGITAL_FLOATING_GUN.get(), new WeaponPlatformInventory(platform).getStackInSlot(3).getItem());
        // A chip whose capacity would strand the gun in slot 3 can neither replace nor leave the slot.
        assertFalse(inventory.isItemValid(WeaponPlatformInventory.CHIP_SLOT, new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS)));
        // Extracting the chip returns nothing while slot 3 holds the gun; once the gun is out, the
        // same call returns the chip.
        assertTrue(inventory.extractItem(WeaponPlatformInventory.CHIP_SLOT, 1, false).isEmpty());
        assertEquals(1, inventory.extractItem(3, 1, false).getCount());
        assertEquals(1, inventory.extractItem(WeaponPlatformInventory.CHIP_SLOT, 1, false).getCount());
    }

    @Test
    void chipResearchSetsCapacityAndTwoFormsOnOneGunAreRejected() {
        var chip = new ItemStack(DEItems.COMPLEXIFIED_BIOCHIPS);
        // A chip without research has capacity 2; with CAPACITY_I, CAPACITY_II and PLATFORM
        // together it reaches 8.
        assertEquals(2, PlatformChipUpgrades.capacity(chip));
        researched(chip, PlatformChipUpgrades.CAPACITY_I, PlatformChipUpgrades.CAPACITY_II, PlatformChipUpgrades.PLATFORM);
        assertEquals(8, PlatformChipUpgrades.capacity(chip));
        var gun = researched(new ItemStack(DEItems.DIGITAL_FLOATING_GUN), GunForm.MEDICAL.researchId);
        assertEquals(GunForm.MEDICAL, GunForm.of(gun));
        // Calling researched again replaces the list, so the gun now holds both MEDICAL and
        // PLASMA, and GunForm.of refuses to pick one.
        researched(gun, GunForm.MEDICAL.researchId, GunForm.PLASMA.researchId);
        assertThrows(IllegalArgumentException.class, () -> GunForm.of(gun));
    }
}
