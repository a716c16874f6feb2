/*
 * Item handler stored as a data component on a platform item stack, with nine single-item slots: 0
 * to 7 for guns and 8 for a biochip. The chip decides how many gun slots are usable (capacity) and
 * whether non-NORMAL gun forms are allowed. Insertion checks and chip extraction both go through
 * canReplaceChip, so the chip cannot change while guns it would not allow remain.
 */
package com.cyledex.data_energistics.common.weapon.platform.storage;

import com.cyledex.data_energistics.Data_Energistics;
import com.cyledex.data_energistics.common.data.DEDataComponents;
import com.cyledex.data_energistics.common.data.DEItems;
import com.cyledex.data_energistics.common.research.item.ItemResearchUpgrades;
import com.cyledex.data_energistics.common.weapon.platform.model.GunForm;
import com.cyledex.data_energistics.common.weapon.platform.model.PlatformChipUpgrades;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ComponentItemHandler;

public final class WeaponPlatformInventory extends ComponentItemHandler {
    /**
     * Slots below this index hold guns.
     */
    public static final int CHIP_SLOT = 8;
    /**
     * Medical guns must carry the healing tag; all other forms need the detached aerial weapons
     * tag.
     */
    public static final TagKey<Item> AERIAL_WEAPONS = TagKey.create(Registries.ITEM, Data_Energistics.id("platform/detached_aerial_weapons"));
    public static final TagKey<Item> AERIAL_HEALING = TagKey.create(Registries.ITEM, Data_Energistics.id("platform/aerial_healing"));

    public WeaponPlatformInventory(ItemStack platform) {
        super(platform, DEDataComponents.PLATFORM_CONTENTS.get(), 9);
        // Contents already stored on the stack may hold more than nine slots, and such a stack is
        // rejected.
        if (getContents().getSlots() > 9)
            throw new IllegalArgumentException("Invalid weapon platform inventory size");
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    public int capacity() {
        // Gun slots at or beyond this count accept nothing.
        return PlatformChipUpgrades.capacity(getStackInSlot(CHIP_SLOT));
    }

    public boolean permits(ItemStack gun, ItemStack chip) {
        if (!gun.is(DEItems.DIGITAL_FLOATING_GUN)) return false;
        var form = GunForm.of(gun);
        // A gun must be the floating gun item tagged for its form. Forms other than NORMAL also
        // need the chip's research upgrades to include PLATFORM.
        return gun.is(form == GunForm.MEDICAL ? AERIAL_HEALING : AERIAL_WEAPONS)
                && (form == GunForm.NORMAL || ItemResearchUpgrades.of(chip).ids().contains(PlatformChipUpgrades.PLATFORM));
    }

    public boolean canReplaceChip(ItemStack chip) {
        var capacity = PlatformChipUpgrades.capacity(chip);
        // Every occupied gun slot must fit the candidate chip. Example: a chip giving capacity 4
        // with a gun in slot 5 returns false.
        for (int slot = 0; slot < CHIP_SLOT; slot++) {
            var gun = getStackInSlot(slot);
            if (!gun.isEmpty() && (slot >= capacity || !permits(gun, chip)))
                return false;
        }
        return true;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // An empty stack is always accepted for gun slots, but for the chip slot only if the
        // current guns still fit with no chip.
        if (stack.isEmpty()) return slot != CHIP_SLOT || canReplaceChip(stack);
        if (slot == CHIP_SLOT) return stack.is(DEItems.COMPLEXIFIED_BIOCHIPS) && canReplaceChip(stack);
        // Gun slots are checked against the capacity and permissions of the chip currently
        // installed.
        return slot < capacity() && permits(stack, getStackInSlot(CHIP_SLOT));
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // The chip comes out only if the installed guns would still be valid with no chip.
        // Otherwise nothing is extracted, in both simulated and real calls.
        if (slot == CHIP_SLOT && !canReplaceChip(ItemStack.EMPTY)) return ItemStack.EMPTY;
        return super.extractItem(slot, amount, simulate);
    }
}
