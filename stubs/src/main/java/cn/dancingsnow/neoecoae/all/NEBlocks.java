// Stand-in for NeoECOAE's NEBlocks: its integrated working station's entry.
package cn.dancingsnow.neoecoae.all;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public final class NEBlocks {
    private static final Item INTEGRATED_WORKING_STATION_ITEM = new Item(new Item.Properties());
    public static final Supplier<Item> INTEGRATED_WORKING_STATION = () -> INTEGRATED_WORKING_STATION_ITEM;

    private NEBlocks() {
    }
}
