package com.cyledex.data_energistics.common.weapon.platform.equipment;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;

/**
 * The digital weapon platform, worn in the head slot (or a Curios head slot). Its guns, chip and
 * settings live in its data components.
 */
public final class DigitalWeaponPlatformItem extends Item implements Equipable {
    public DigitalWeaponPlatformItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.HEAD;
    }
}
