// Stand-in for Goety's FangedDaggerItem: a dagger counted as a dark weapon.
package com.Polarice3.Goety.common.items.equipment;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;

public class FangedDaggerItem extends TieredItem {
    public FangedDaggerItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
