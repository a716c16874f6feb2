/*
 * Declares an item type that adds no behaviour to the base Item.
 */
package com.cyledex.data_energistics.common.item.meteorite;

import net.minecraft.world.item.Item;

public class DataMeteoriteCompassItem extends Item {
    public DataMeteoriteCompassItem(Properties properties) {
        super(properties);
    }
}
